/*
 * Runs audio capture on two worker threads and passes buffers and lifecycle events to registered
 * observers. start() prepares the source, initializes the SogouFront processor once per instance
 * and starts both. It then spawns a capture thread and a front thread. The capture thread reads
 * raw samples, publishes them as raw data and writes them into the front end. The front thread
 * reads processed samples back and publishes them as audio data. Both loops poll the shared
 * mWorkState, which pause, resume and stop change, and signal wakes threads parked on the two
 * pause conditions; the front thread does the final teardown after the capture thread ends.
 */
package com.evrovan.speech.audio.subject.impl;

import android.os.Environment;

import com.evrovan.speech.audio.observer.IAudioObserver;
import com.evrovan.speech.audio.source.AbstractAudioSource;
import com.evrovan.speech.audio.source.IAudioOperation;
import com.evrovan.speech.audio.subject.IAudioSubject;
import com.evrovan.speech.longasr.util.LogUtil;
import com.evrovan.voice.SogouFront;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ConcreteAudioSubject implements IAudioSubject, IAudioOperation{
    private AbstractAudioSource mAudioSource;
    /**
     * Copy-on-write, so the publish methods iterate a snapshot without locking while add and
     * remove, synchronized on this, may run at the same time; duplicates are kept, so an observer
     * added twice is notified twice.
     */
    private List<IAudioObserver> mObserverList;
    /**
     * Shared by the calling thread and both workers, and read and written through the synchronized
     * getWorkState and setWorkState everywhere except finalize.
     */
    private AUDIO_STATE mWorkState;
    /**
     * Each worker parks on its own lock and condition while paused, and signal wakes both.
     */
    private Lock mPauseLock = new ReentrantLock();
    private Condition mPauseCondition = mPauseLock.newCondition();
    private Lock mPauseFrontLock = new ReentrantLock();
    private Condition mPauseFrontCondition = mPauseFrontLock.newCondition();
    /**
     * Reallocated by each start that gets past initialization, sized to the source buffer size,
     * and filled only by the front thread's reads.
     */
    private short[] mWavBuffer;
    /**
     * Kept so that the front thread can join it before it stops and releases the source.
     */
    private Thread mAudioThread;

    private SogouFront sogouFront = new SogouFront();
    /**
     * Set after the first successful init, so later starts skip init; a failed init leaves it
     * false and the next start tries again.
     */
    private boolean sogouFrontInitFlag = false;

    public ConcreteAudioSubject(AbstractAudioSource iAudioSource){
        mAudioSource = iAudioSource;
        mObserverList = new CopyOnWriteArrayList<>();
        mWorkState = AUDIO_STATE.STOP;
    }

    @Override
    public synchronized void addObserver(IAudioObserver iAudioObserver) {
        if(iAudioObserver != null){
            mObserverList.add(iAudioObserver);
        }
    }

    @Override
    public synchronized void removeObserver(IAudioObserver iAudioObserver) {
        if(iAudioObserver != null){
            mObserverList.remove(iAudioObserver);
        }
    }

    @Override
    public synchronized void clearAllObserver() {
        if (mObserverList == null || mObserverList.size() == 0) {
            return;
        }

        mObserverList.clear();
    }

    /**
     * Because the list is copied on write, an observer removed while delivery is in progress may
     * still get this call.
     */
    @Override
    public void publishAudioData(int status, short[] shortBuffer) {
        for (IAudioObserver iAudioObserver :
                mObserverList) {
            iAudioObserver.onAudioDataReceived(status, shortBuffer);
        }
    }

    @Override
    public void publishRawAudioData(int status, short[] shortBuffer) {
        for (IAudioObserver iAudioObserver :
                mObserverList) {
            iAudioObserver.onAudioRawDataReceived(status, shortBuffer);
        }
    }

    @Override
    public void publishBeginEvent() {
        for (IAudioObserver iAudioObserver :
                mObserverList) {
            iAudioObserver.onAudioBegin();
        }
    }

    @Override
    public void publishPauseEvent() {
        for (IAudioObserver iAudioObserver :
                mObserverList) {
            iAudioObserver.onAudioPause();
        }
    }

    @Override
    public void publishResumeEvent() {
        for (IAudioObserver iAudioObserver :
                mObserverList) {
            iAudioObserver.onAudioResume();
        }
    }

    @Override
    public void publishEndEvent() {
        for (IAudioObserver iAudioObserver :
                mObserverList) {
            iAudioObserver.onAudioEnd();
        }
    }

    @Override
    public void publishErrorEvent(int errorCode, String errorString) {
        for (IAudioObserver iAudioObserver :
                mObserverList) {
            iAudioObserver.onAudioError(errorCode, errorString);
        }
    }

    @Override
    public void publishReleaseSuccEvent() {
        for (IAudioObserver iAudioObserver :
                mObserverList) {
            iAudioObserver.onAudioRelease();
        }
    }



    /**
     * Returns true when capture starts or a paused session resumes, and false after publishing an
     * error; a failure after prepareAudioRes succeeds releases the source resources before
     * returning.
     */
    @Override
    public boolean start() {

        AUDIO_STATE eState = getWorkState();
        // 若为PAUSE状态，则转化为resume
        if (eState == AUDIO_STATE.PAUSE) {
            // A paused session is resumed in place, with no new threads or buffers.
            resume();
            return true;
        }
        // 若为WORKING状态，则始终返回false
        else if (eState == AUDIO_STATE.WORKING) {
            // Calling start while capture is running reports -123 and leaves the running session
            // alone.
            publishErrorEvent(-123, "AudioRecord is already working");
            return false;
        }

        // 不处于WORKING和PAUSE时，才会初始化录音
        int nInitValue = mAudioSource.prepareAudioRes();

        // Any nonzero value from prepareAudioRes is passed through unchanged as the error code.
        if (nInitValue != 0) {
            publishErrorEvent(nInitValue, "AudioRecord initialize failed.");
            return false;
        }

        if (!sogouFrontInitFlag){
            // Any nonzero init result is reported with that code, and the source prepared above is
            // released before returning.
            nInitValue = sogouFront.init(Environment.getExternalStorageDirectory() + "/model/front/config_fanyibi.ini");
            if (nInitValue != 0){
                publishErrorEvent(nInitValue, "Sogoufront initialize failed");
                mAudioSource.releaseAudioRes();
                return false;
            }
            sogouFrontInitFlag = true;
        }
        

        // Allocated before the threads start because the front thread reads into it at once; the
        // capture thread uses its own buffer of half this length.
        mWavBuffer = new short[mAudioSource.getBufferSize()];
        if (!mAudioSource.start()) {
            publishErrorEvent(-118, "AudioRecord start recording failed");
            mAudioSource.releaseAudioRes();
            return false;
        }

        // The return value of sogouFront.start() is only logged, not checked.
        LogUtil.log("xq", "sogouFront.start() " + sogouFront.start());

        // The state must be WORKING before the threads start; otherwise their first check would
        // still see the initial STOP and they would exit after one buffer.
        setWorkState(AUDIO_STATE.WORKING);
        publishBeginEvent();

        mAudioThread = new Thread(audioWorkRunnable);
        mAudioThread.start();
        // The front thread is not kept; it ends when it sees STOP or an unavailable source, then
        // runs the teardown.
        new Thread(frontWorkRunnable).start();
        return true;
    }

    @Override
    public boolean pause() {
        // Only the state changes here; each worker sees PAUSE after its next read, publishes that
        // buffer with negative status and parks.
        if (getWorkState() == AUDIO_STATE.WORKING) {
            setWorkState(AUDIO_STATE.PAUSE);
        }
        return true;
    }

    @Override
    public boolean resume() {
        // The state is changed before signal because woken workers re-check it in their wait loops
        // and would park again if it were still PAUSE.
        if (getWorkState() == AUDIO_STATE.PAUSE) {
            setWorkState(AUDIO_STATE.WORKING);
            signal();
        }
        return true;
    }

    @Override
    public boolean stop() {
        AUDIO_STATE eState = getWorkState();

        // 设置成STOP状态
        setWorkState(AUDIO_STATE.STOP);

        //如果此时处于暂停状态，退出录音等待操作
        if (eState == AUDIO_STATE.PAUSE) {
            // While WORKING, no signal is needed because both loops check for STOP after every
            // read.
            signal();
        }

        return true;
    }

    /**
     * Holds both locks while signalling, as the Condition API expects of the thread that signals,
     * so both parked workers are woken.
     */
    private void signal() {
        try {
            mPauseLock.lock();
            mPauseFrontLock.lock();
            mPauseCondition.signal();
            mPauseFrontCondition.signal();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            mPauseLock.unlock();
            mPauseFrontLock.unlock();
        }
    }

    /**
     * Synchronized on this so that a state set on one thread is seen by the others.
     */
    private synchronized void setWorkState(AUDIO_STATE newState) {
        mWorkState = newState;
    }

    private synchronized AUDIO_STATE getWorkState() {
        return mWorkState;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // stop() here also wakes any workers parked in PAUSE.
        if (mWorkState != AUDIO_STATE.STOP) {
            stop();
        }

        // sogouFront未作stop停止处理
    }

    /**
     * STOP is both the initial state and the final one.
     */
    private enum AUDIO_STATE{
        WORKING, PAUSE, STOP
    }

    private Runnable audioWorkRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.log("audio source running");
            int bufferSize = mAudioSource.getBufferSize();
            // Half the source buffer size, for example 640 shorts when getBufferSize returns 1280;
            // each read fills at most this many.
            short[] audioRawBuffer = new short[bufferSize / 2];
            int status = 0; // 录音可读标志

            while (true) {
                int numberRawRead = mAudioSource.read(audioRawBuffer, 0, audioRawBuffer.length);

                // A negative count reports -119 and calls stop, which makes the front thread exit
                // and run the teardown.
                if(numberRawRead < 0){
                    publishErrorEvent(-119, "audio record read data fail");
                    stop();
                    break;
                }

                // 根据录音有效buffer长度，截取发送数据
                short[] audioBuffer = new short[numberRawRead];
                // Copied to an array of exact length because audioRawBuffer is reused on the next
                // read and observers may keep the array they receive.
                System.arraycopy(audioRawBuffer, 0, audioBuffer, 0, numberRawRead);
                // Buffers are counted from 1, so the third buffer after begin is published with
                // status 3.
                ++status;

                // Once the source is no longer available or the state is STOP, the last buffer
                // goes out with negative status, such as -7, and is still written to the front end
                // before the loop ends.
                AUDIO_STATE eState = getWorkState();
                // 录音结束，发送负数状态
                if (!mAudioSource.available() || eState == AUDIO_STATE.STOP) {
                    publishRawAudioData(status * -1, audioBuffer);
                    sogouFront.write(audioBuffer, numberRawRead / 2, 2);
                    break;
                }

                // 检测暂停
                eState = getWorkState();
                // On pause the source is paused first, and this buffer is then published as the
                // last before the pause, for example with status -4.
                if (eState == AUDIO_STATE.PAUSE) {
                    status *= -1;
                    mAudioSource.pause();
                }
                
                // callback用户数据
                publishRawAudioData(status, audioBuffer);

                sogouFront.write(audioBuffer, numberRawRead / 2, 2);

                // 进入等待
                if (eState == AUDIO_STATE.PAUSE) {
                    // Only this thread publishes pause and resume events.
                    publishPauseEvent();

                    try {
                        mPauseLock.lock();
                        // The while loop parks the thread again after any wakeup that leaves the
                        // state at PAUSE.
                        while (getWorkState() == AUDIO_STATE.PAUSE) {
                            // 等待其他线程调用Resume()
                            mPauseCondition.await();
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        mPauseLock.unlock();
                    }

                    // A stop during the pause exits without resuming the source and leaves
                    // teardown to the front thread.
                    if (getWorkState() == AUDIO_STATE.STOP) {
                        break;
                    }

                    // After resume the count starts again, so the next buffer is published with
                    // status 1.
                    mAudioSource.resume();
                    publishResumeEvent();
                    // 恢复后重新计数
                    status = 0;
                }
            }
        }
    };

    /**
     * Reads processed samples from the front end, publishes them as audio data and, on any exit,
     * releases the source and the front end.
     */
    private Runnable frontWorkRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.log("audio source sogoufront running");
            int status = 0; // 录音可读标志
            while (true) {
                // 根据录音有效buffer长度，截取发送数据
                int iReadLen;
                // Reads up to mWavBuffer.length shorts into the shared buffer; a negative count
                // ends the session with -119 through stop.
                iReadLen = sogouFront.read(mWavBuffer, mWavBuffer.length);
                if (iReadLen < 0) {
                    publishErrorEvent(-119, "audio record read data fail");
                    stop();
                    break;
                } else {
                    short[] audioBuffer = new short[iReadLen];
                    // Copied because mWavBuffer is overwritten by the next read.
                    System.arraycopy(mWavBuffer, 0, audioBuffer, 0, iReadLen);
                    ++status;

                    // The end check uses the source's availability and the state, so the buffer
                    // read after capture ends is published with negative status.
                    AUDIO_STATE eState = getWorkState();
                    // 录音结束，发送负数状态
                    if (!mAudioSource.available() || eState == AUDIO_STATE.STOP) {
                        publishAudioData(status * -1, audioBuffer);
                        break;
                    }

                    eState = getWorkState();
                    // 检测暂停
                    if (eState == AUDIO_STATE.PAUSE) {
                        status *= -1;
                        // The front end is stopped while paused and started again after resume.
                        sogouFront.stop();
                    }

                    // callback用户数据
                    publishAudioData(status, audioBuffer);

                    // Unlike the capture thread, this one publishes no pause or resume events.
                    if (eState == AUDIO_STATE.PAUSE) {
                        try {
                            mPauseFrontLock.lock();
                            while (getWorkState() == AUDIO_STATE.PAUSE) {
                                // 等待其他线程调用Resume()
                                mPauseFrontCondition.await();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            mPauseFrontLock.unlock();
                        }

                        // A stop during the pause skips restarting the front end and goes straight
                        // to teardown.
                        if (getWorkState() == AUDIO_STATE.STOP) {
                            break;
                        }
                        sogouFront.start();
                        // 恢复后重新计数
                        status = 0;
                    }
                }
            }

            // Teardown order: end event, wait for the capture thread, stop and release the source,
            // stop the front end, then the release event.
            publishEndEvent();
            try {
                // The join lets the capture thread finish its last read and front-end write before
                // the source is stopped and released.
                mAudioThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mAudioSource.stop();
            mAudioSource.releaseAudioRes();
            sogouFront.stop();
            publishReleaseSuccEvent();
        }
    };
}

package com.evrovan.teemo.translatepen.manager.phonerecord;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evrovan.teemo.translatepen.App;

public class PhoneStateMonitor {

    public enum State {
        IDLE,
        RINGING,
        OFFHOOK
    }

    private static final android.arch.lifecycle.MutableLiveData<State> stateLiveData = new android.arch.lifecycle.MutableLiveData<>();

    static {
        // Observers see IDLE before any call-state callback; postValue delivers it to the main
        // thread later.
        stateLiveData.postValue(State.IDLE);
    }

    private static final PhoneStateListener stateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            PhoneRecordLog.log("phone-record", "PhoneStateMonitor state " + state);
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                stateLiveData.postValue(State.OFFHOOK);
            } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                stateLiveData.postValue(State.RINGING);
            } else {
                stateLiveData.postValue(State.IDLE);
            }
        }
    };

    public static void startMonitoring() {
        TelephonyManager myTManager = (TelephonyManager) App.Companion.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Registers the same static listener on each call, so results reach the one shared
        // LiveData.
        myTManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static LiveData<State> getStateLiveData() {
        // Exposed as LiveData so that callers cannot post values.
        return stateLiveData;
    }
}

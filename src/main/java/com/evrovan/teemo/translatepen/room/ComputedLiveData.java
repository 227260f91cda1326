package com.evrovan.teemo.translatepen.room;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds a LiveData whose value is computed on a background thread.
 * Invalidations that follow each other within 200 ms are delayed.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class ComputedLiveData<T> {

  private final Executor executor;
  private final Object lock = new Object();

  /**
   * volatile lets the double-checked creation in invalidate() publish a fully built Handler to
   * other threads.
   */
  private volatile Handler mainHandler;
  /**
   * Written only by the posted runnables on the main thread. It holds the time invalidate() was
   * called, not the time the runnable ran.
   */
  private long lastInvalidateTime = 0;

  @VisibleForTesting
  final Runnable computeValueRunnable = new Runnable() {
    @Override
    @WorkerThread
    public void run() {
      boolean computed;
      do {
        computed = false;
        // Only one thread computes at a time. A run that loses this race exits, and the running
        // thread's inner loop or outer re-check handles the pending invalidation.
        if (mIsComputing.compareAndSet(false, true)) {
          T value = null;
          try {
            // as long as it is invalid, keep computing.
            while (mInvalid.compareAndSet(true, false)) {
              computed = true;
              value = compute();
            }
            // Only the last value of a burst of recomputes is posted. Nothing is posted when no
            // invalidation was pending, so redundant runs leave the value untouched.
            if (computed) {
              liveData.postValue(value);
            }
          } finally {
            // release compute lock
            mIsComputing.set(false);
          }
        }
        // check invalid after releasing compute lock, since another invalidation may have
        // been skipped while we were computing.
      } while (computed && mInvalid.get());
    }
  };

  @VisibleForTesting
  final Runnable invalidationRunnable = new Runnable() {
    @MainThread
    @Override
    public void run() {
      boolean isActive = liveData.hasActiveObservers();
      // If the data is already invalid, a compute is queued or will start on the next onActive, so
      // nothing more is queued. Without observers the flag stays set, and activation computes
      // later.
      if (mInvalid.compareAndSet(false, true)) {
        if (isActive) {
          executor.execute(computeValueRunnable);
        }
      }
    }
  };

  private final MutableLiveData<T> liveData;

  // invalid true means either we still didn't compute after creation or we are invalidated
  // and waiting for a re-compute.
  private AtomicBoolean mInvalid = new AtomicBoolean(true);
  private AtomicBoolean mIsComputing = new AtomicBoolean(false);

  public ComputedLiveData(@NonNull Executor executor) {
    this.executor = executor;
    liveData = new MutableLiveData<T>() {
      @Override
      protected void onActive() {
        // Runs on every activation. The runnable does nothing unless the data is invalid.
        executor.execute(computeValueRunnable);
      }
    };
  }

  public ComputedLiveData() {
    this(ArchTaskExecutor.getIOThreadExecutor());
  }

  /**
   * Returns the LiveData managed by this class.
   *
   * @return A LiveData that is controlled by ComputedLiveData.
   */
  @NonNull
  public LiveData<T> getLiveData() {
    return liveData;
  }

  /**
   * Invalidates the LiveData.
   * <p>
   * When there are active observers, this will trigger a call to {@link #compute()}.
   */
  public void invalidate() {
    if (mainHandler == null) {
      synchronized (lock) {
        if (mainHandler == null) {
          mainHandler = new Handler(Looper.getMainLooper());
        }
      }
    }

    final long now = System.currentTimeMillis();
    // Calls at t=0, 50 and 120 ms: the first is posted at once, the second is delayed to 250, and
    // the third replaces the second to run at 320. That gives two invalidations instead of three.
    if (now - lastInvalidateTime > 200L) {
      // The handler belongs to this instance, so clearing it drops only this object's pending
      // invalidation, which keeps at most one queued.
      mainHandler.removeCallbacksAndMessages(null);
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          lastInvalidateTime = now;
          ArchTaskExecutor.getInstance().executeOnMainThread(invalidationRunnable);
        }
      });
    } else {
      mainHandler.removeCallbacksAndMessages(null);
      mainHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          lastInvalidateTime = now;
          ArchTaskExecutor.getInstance().executeOnMainThread(invalidationRunnable);
        }
      }, 200L);
    }
  }

  /**
   * This method will be called from the worker thread.
   *
   * @return The value for the LiveData.
   */
  @WorkerThread
  protected abstract T compute();
}

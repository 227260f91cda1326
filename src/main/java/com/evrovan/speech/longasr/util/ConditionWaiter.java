package com.evrovan.speech.longasr.util;

/**
 * Waits on a monitor until the predicate holds. await() must be called while holding the lock;
 * whoever changes the state notifies the lock.
 */
public class ConditionWaiter {
    public interface WaitPredicate {
        boolean check();
    }

    private final Object lock;
    private final WaitPredicate predicate;

    public ConditionWaiter(Object lock, WaitPredicate predicate) {
        this.lock = lock;
        this.predicate = predicate;
    }

    public void await() {
        while (!predicate.check()) {
            try {
                lock.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}

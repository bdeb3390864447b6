/*
 * Picks between running a callback on the caller's thread and handing it to MainThreadDispatcher;
 * when run immediately, the task's exceptions reach the caller.
 */
package dji.sdksharedlib.dispatch;

import dji.internal.dispatch.MainThreadDispatcher;

/**
 * Hands callbacks to the SDK's callback thread.
 */
public class CallbackDispatcher {

    /**
     * Runs the task at once when {@code immediately}, otherwise later on the callback thread.
     */
    public static void post(Runnable runnable, boolean immediately) {
        if (immediately) {
            runnable.run();
        } else {
            MainThreadDispatcher.post(runnable);
        }
    }
}

/*
 * Runs a task either on the caller's thread or through a Handler on the looper from
 * LooperUtil.getBackgroundLooper(); deferred tasks run in posting order.
 */
package dji.sdksharedlib.dispatch;

import android.os.Handler;

import dji.midware.util.LooperUtil;

/**
 * Runs the SDK's own tasks on its background looper, one at a time in posting order.
 */
public class TaskDispatcher {

    /**
     * Created lazily under the class lock, so the background looper is requested only when the
     * first task is deferred.
     */
    private static Handler handler;

    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(LooperUtil.getBackgroundLooper());
        }
        return handler;
    }

    /**
     * Runs the task at once when {@code immediately}, otherwise later on the background looper.
     */
    public static void post(Runnable runnable, boolean immediately) {
        if (immediately) {
            runnable.run();
        } else {
            handler().post(runnable);
        }
    }
}

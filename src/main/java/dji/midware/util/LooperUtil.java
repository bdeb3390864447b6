/*
 * Creates the background HandlerThread lazily under the class lock and returns its looper.
 */
package dji.midware.util;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's one background looper, started when it is first asked for.
 */
public class LooperUtil {

    private static HandlerThread thread;

    /**
     * synchronized makes concurrent first calls start just one thread; getLooper blocks until that
     * thread has prepared its looper.
     */
    public static synchronized Looper getBackgroundLooper() {
        if (thread == null) {
            thread = new HandlerThread("dji-background");
            thread.start();
        }
        return thread.getLooper();
    }
}

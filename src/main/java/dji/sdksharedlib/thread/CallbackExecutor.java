/*
 * Passes a runnable and its immediately flag straight to CallbackDispatcher.post and adds no
 * queuing or threading of its own.
 */
package dji.sdksharedlib.thread;

import dji.sdksharedlib.dispatch.CallbackDispatcher;

/**
 * Runs the app's callbacks on the SDK's callback thread (see CallbackDispatcher).
 */
public class CallbackExecutor {

    public static void post(Runnable runnable, boolean immediately) {
        CallbackDispatcher.post(runnable, immediately);
    }
}

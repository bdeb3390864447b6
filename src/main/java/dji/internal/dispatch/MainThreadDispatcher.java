/*
 * Runs SDK callbacks and listener methods asynchronously rather than on the caller's thread. Each
 * public post helper wraps one callback call in a Runnable and sends it through post. post reads
 * two static flags at the moment of the call: useNewThread, when set, starts a fresh thread per
 * task; otherwise postToMain picks a handler on the main looper or one on the background looper.
 * The flags and both handlers are shared process-wide, so changing a flag reroutes every later
 * post from every caller, while tasks already queued stay where they were sent. Each helper whose
 * target is nullable returns early on null, so nothing is queued.
 */
package dji.internal.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.internal.analytics.listener.DJIAnalyticsEventListener;
import dji.internal.network.DJIAnalyticsEvent;
import dji.midware.util.LooperUtil;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.DownloadListener;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.List;

/**
 * 将回调分派到主线程、后台线程或新线程中执行。
 */
public class MainThreadDispatcher {
    /**
     * Defaults to false, so unless setPostToMain(true) is called, handler-based posts go to the
     * background looper rather than the UI thread.
     */
    private static boolean postToMain = false;
    /**
     * When true, post skips both handlers and starts one new Thread per task, so tasks are not
     * ordered with each other and postToMain has no effect on post.
     */
    private static boolean useNewThread = false;
    /**
     * Bound to the main looper when the class is first loaded; tasks posted here run on the UI
     * thread in posting order.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bound to the looper from LooperUtil.getBackgroundLooper(); tasks posted through it run one
     * at a time, in posting order, on that looper's thread.
     */
    private static Handler workerHandler = new Handler(LooperUtil.getBackgroundLooper());

    /**
     * Affects only tasks posted after the call, and has no effect on post while useNewThread is
     * true.
     */
    public static void setPostToMain(boolean postToMain){
        MainThreadDispatcher.postToMain = postToMain;
    }

    private static boolean getPostToMain(){
        return postToMain;
    }

    /**
     * useNewThread is checked before postToMain. Example: with both false the runnable is queued
     * on workerHandler; with useNewThread true it runs on a new thread whatever postToMain holds.
     */
    public static void post(Runnable runnable){
        if(!useNewThread) {
            if (postToMain) {
                mainHandler.post(runnable);
            } else {
                workerHandler.post(runnable);
            }
        }else{
            new Thread(runnable).start();
        }
    }

    public static void setUseNewThread(boolean useNewThread){
        MainThreadDispatcher.useNewThread = useNewThread;
    }

    private static void postDelayed(Runnable runnable, long delayMillis){
        if(postToMain){
            mainHandler.post(runnable);
        }else{
            workerHandler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * The null check runs on the caller's thread before anything is queued; the error is captured
     * in the Runnable and delivered later through onResult.
     */
    public static void postCompletionFailure(@Nullable final CommonCallbacks.CompletionCallback callback, final DJIError error) {
        if (callback == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(error);
            }
        });
    }

    /**
     * X only types the callback here, since a failure passes no value to it.
     */
    public static <X> void postFailure(@Nullable final CommonCallbacks.CompletionCallbackWith<X> callback, final DJIError error) {
        if (callback == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }

    public static <X, Y> void postFailureWithTwoParams(@Nullable final CommonCallbacks.CompletionCallbackWithTwoParam<X, Y> callback, final DJIError error) {
        if (callback == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }

    /**
     * t is captured by reference and read when the task runs, so changes made to a mutable t
     * before then are seen by the callback.
     */
    public static <X> void postSuccess(@Nullable final CommonCallbacks.CompletionCallbackWith<X> callback, final X t) {
        if (callback == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(t);
            }
        });
    }

    public static <X, Y> void postSuccessWithTwoParams(@Nullable final CommonCallbacks.CompletionCallbackWithTwoParam<X, Y> callback, final X x, final Y y) {
        if (callback == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(x, y);
            }
        });
    }

    /**
     * All download helpers go through the same post. On a handler route, start, progress, rate,
     * success and failure posted from one thread therefore reach the listener in posting order;
     * with useNewThread that order is not kept.
     */
    public static <E> void postDownloadSuccess(@Nullable final DownloadListener<E> listener, final E result) {
        if (listener == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    public static <E> void postDownloadStart(@Nullable final DownloadListener<E> listener){
        if(listener==null){
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
    }

    /**
     * The three longs reach onRateUpdate unchanged and in the same order.
     */
    public static <E> void postRateUpdate(@Nullable final DownloadListener<E> listener, final long fileIndex, final long rate, final long timeLeft) {
        if (listener == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                listener.onRateUpdate(fileIndex, rate, timeLeft);
            }
        });
    }

    public static <E> void postDownloadProgress(@Nullable final DownloadListener<E> listener, final long total, final long current) {
        if (listener == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(total, current);
            }
        });
    }

    public static <E> void postDownloadFailure(@Nullable final DownloadListener<E> listener, final DJIError error) {
        if (listener == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(error);
            }
        });
    }

    /**
     * This is the only helper with no null check; a null listener is queued anyway and throws a
     * NullPointerException only when the task runs, on the dispatch thread.
     */
    public static void postComponentChange(@NonNull final BaseProduct.BaseProductListener listener,
                                           final BaseProduct.ComponentKey key,
                                           final BaseComponent oldComponent,
                                           final BaseComponent newComponent) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComponentChange(key, oldComponent, newComponent);
            }
        });
    }

    /**
     * The error is passed on exactly as given, so the callback sees null if the caller passed
     * null.
     */
    public static void postRegisterResult(@Nullable final DJISDKManager.SDKManagerCallback callback, final DJIError error) {
        if (callback == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(error);
            }
        });
    }

    public static void postProductChange(@Nullable final DJISDKManager.SDKManagerCallback callback, final BaseProduct oldProduct, final BaseProduct newProduct) {
        if (callback == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                callback.onProductChange(oldProduct, newProduct);
            }
        });
    }

    public static void postEventGenerated(@Nullable final DJIAnalyticsEventListener listener, final String type, final String label, final DJIAnalyticsEvent event) {
        if (listener == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                listener.onEventGenerated(type, label, event);
            }
        });
    }

    /**
     * The labels list is passed as the same reference, so changes the caller makes before the task
     * runs are visible to the listener.
     */
    public static void postEventSent(@Nullable final DJIAnalyticsEventListener listener, final List<String> labels, final String logFile) {
        if (listener == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                listener.onEventSent(labels, logFile);
            }
        });
    }
}

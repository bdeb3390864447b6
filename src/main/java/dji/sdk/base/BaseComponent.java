/*
 * Gives every component an index, a connection test that asks the shared ServiceManager, and
 * EventBus cleanup in destroy. The static map and handler are shared by all components. A tester
 * passed to startCounting gets a delayed message. Whichever comes first, verification in
 * checkCompletionCallback or the timeout message, removes the tester from the map and answers its
 * callback; the later one finds it gone and does nothing.
 */
package dji.sdk.base;

import android.os.Handler;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dji.common.error.DJIError;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.internal.util.CompletionTester;
import dji.midware.data.manager.P3.ServiceManager;
import dji.midware.util.LooperUtil;

/**
 * A component of the product, numbered by its index.
 * <p>
 * The operations that the product's state confirms wait in one shared map of completion testers:
 * {@link #startCounting(CompletionTester)} starts a tester's time, and a tester still waiting when
 * it runs out is removed and its callback gets a timeout error.
 */
public abstract class BaseComponent {

    private static final Map<CompletionTester.KeyHolder, CompletionTester> completionCallbackHashMap = new ConcurrentHashMap<>();

    /**
     * Runs on the background looper, not the main thread.
     */
    protected static Handler handler = new Handler(LooperUtil.getBackgroundLooper()) {
        @Override
        public void handleMessage(Message msg) {
            CompletionTester tester = (CompletionTester) msg.obj;
            // Removed by value: the tester's own holder may have been replaced under another index.
            if (tester != null && completionCallbackHashMap.values().remove(tester)) {
                MainThreadDispatcher.postCompletionFailure(tester.completionCallback, DJIError.COMMON_TIMEOUT);
            }
        }
    };

    protected int index;

    public BaseComponent() {
        // Every component starts at index 0 until a caller sets another.
        setComponentIndex(0);
    }

    public void setComponentIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean isConnected() {
        return ServiceManager.getInstance().isConnected();
    }

    /**
     * Called when the product keeps this component after a refresh.
     */
    protected void checkConnection() {
    }

    protected void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public static Map<CompletionTester.KeyHolder, CompletionTester> getCompletionCallbackHashMap() {
        return completionCallbackHashMap;
    }

    public static void startCounting(CompletionTester tester) {
        if (tester != null) {
            // Uses what 0 with the tester as obj, the same pair that checkCompletionCallback
            // cancels. A tester with a 5000 ms timeout times out 5 s after this call unless it is
            // verified first.
            handler.sendMessageDelayed(handler.obtainMessage(0, tester), tester.getTimeoutMillis());
        }
    }

    /**
     * Answers the pending operation of a holder once its tester verifies, and forgets it.
     */
    protected void checkCompletionCallback(CompletionTester.KeyHolder holder) {
        CompletionTester tester = holder == null ? null : completionCallbackHashMap.get(holder);
        // The removal must succeed before the callback is answered, so a tester already taken by
        // the timeout is never answered a second time.
        if (tester != null && tester.Verify() && completionCallbackHashMap.remove(holder) != null) {
            // Success is reported through the same failure path, with a null error.
            MainThreadDispatcher.postCompletionFailure(tester.completionCallback, null);
            handler.removeMessages(0, tester);
        }
    }

    public static void removeMessages(int what, Object object) {
        handler.removeMessages(what, object);
    }
}

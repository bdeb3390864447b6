/*
 * Test helper that drives the SDK the way an app does. connectProduct sets the platform, camera
 * and controller properties, registers the app, starts the link to SimulatedAircraft and waits for
 * a non-null product change. disconnect closes that link and resets the dispatcher flags. All
 * waits go through waitFor, which idles the Robolectric main looper between checks so that
 * callbacks posted to the main thread run, and they fail after TIMEOUT_MILLIS. Result turns a
 * completion callback into a blocking call.
 */
package simulator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.midware.data.manager.P3.ProductLink;
import dji.midware.data.manager.P3.ServiceManager;
import dji.midware.util.LooperUtil;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * Connects the SDK to a fresh simulated aircraft, the way an app does: registerApp, then
 * startConnectionToProduct with the link set to the stand-in. Each connect first drops the
 * aircraft of the test before, so every test starts clean. Waits idle the main looper, which
 * runs the EventBus MAIN deliveries under Robolectric.
 */
public final class TestAircraft {

    /**
     * Upper bound in milliseconds for every waitFor, await and call.
     */
    public static final long TIMEOUT_MILLIS = 10000;
    /** The setting that holds the key the phone encrypts its binding cache with. */
    public static final String LOGIN_AES_KEY = "dji.geo.loginAesKey";

    private TestAircraft() {
    }

    public static Aircraft connect(String platform) {
        return connect(platform, null, null);
    }

    /**
     * @param cameras camera types by index, comma separated; null for the platform's own
     * @param rc      the remote controller type, "None" for none; null for the platform's own
     */
    public static Aircraft connect(String platform, String cameras, String rc) {
        return (Aircraft) connectProduct(platform, cameras, rc);
    }

    /**
     * As connect, for any product (a handheld for OSMO and OSMOMobile).
     */
    public static BaseProduct connectProduct(String platform, String cameras, String rc) {
        // Every connect first drops the previous aircraft, so no link survives from an earlier
        // test.
        disconnect();
        // A null argument clears the property, so the platform's own camera or controller set
        // applies.
        setProperty(SimulatedAircraft.PLATFORM, platform);
        setProperty(SimulatedAircraft.CAMERAS, cameras);
        setProperty(SimulatedAircraft.RC, rc);
        System.setProperty(DJISDKManager.LINK, SimulatedAircraft.class.getName());
        // Set only when absent, so a key chosen by a test is kept.
        if (System.getProperty(LOGIN_AES_KEY) == null) {
            System.setProperty(LOGIN_AES_KEY, "a key made for the tests");
        }
        final BaseProduct[] product = new BaseProduct[1];
        final CountDownLatch connected = new CountDownLatch(1);
        DJISDKManager.getInstance().registerApp(RuntimeEnvironment.getApplication(), new DJISDKManager.SDKManagerCallback() {
            @Override
            public void onRegister(DJIError error) {
            }

            @Override
            public void onProductChange(BaseProduct oldProduct, BaseProduct newProduct) {
                // Null products are reported when a link drops and are ignored here; only a
                // connect opens the latch.
                if (newProduct != null) {
                    product[0] = newProduct;
                    connected.countDown();
                }
            }
        });
        // false means the manager could not start the link class named in LINK.
        if (!DJISDKManager.getInstance().startConnectionToProduct()) {
            throw new AssertionError("the link did not start");
        }
        await(connected);
        // The product is returned only after pending work has run.
        flush();
        return product[0];
    }

    /**
     * Registers the app as connect does, without connecting an aircraft.
     */
    public static void registerApp() {
        DJISDKManager.getInstance().registerApp(RuntimeEnvironment.getApplication(), new DJISDKManager.SDKManagerCallback() {
            @Override
            public void onRegister(DJIError error) {
            }

            @Override
            public void onProductChange(BaseProduct oldProduct, BaseProduct newProduct) {
            }
        });
    }

    /**
     * Closes the link to the aircraft, if any; the SDK drops its product.
     */
    public static void disconnect() {
        ProductLink link = ServiceManager.getInstance().getLink();
        // Nothing is done with the link when none is open, but the dispatcher flags are always
        // reset.
        if (link != null) {
            link.close();
            // Flushing before the link is cleared lets the drop reach the product-change
            // callbacks.
            flush();
            ServiceManager.getInstance().setLink(null);
        }
        MainThreadDispatcher.setPostToMain(false);
        MainThreadDispatcher.setUseNewThread(false);
    }

    /**
     * The simulated aircraft connected last.
     */
    public static SimulatedAircraft simulator() {
        return SimulatedAircraft.getCurrent();
    }

    /**
     * Waits until the aircraft, the background looper and the main looper have nothing left to do.
     */
    public static void flush() {
        // Three rounds, each waiting for one task on the simulated aircraft and one on the
        // background looper; work one queue posts to the other during a round runs in the next.
        for (int i = 0; i < 3; i++) {
            final CountDownLatch done = new CountDownLatch(2);
            SimulatedAircraft aircraft = SimulatedAircraft.getCurrent();
            if (aircraft != null) {
                aircraft.run(done::countDown);
            } else {
                // With no aircraft, its share of the latch is counted down at once, so only the
                // looper is waited for.
                done.countDown();
            }
            new Handler(LooperUtil.getBackgroundLooper()).post(done::countDown);
            // await also idles the main looper, so main-thread deliveries run during each round.
            await(done);
        }
    }

    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for a latch, running the main looper meanwhile; fails after {@link #TIMEOUT_MILLIS}.
     */
    public static void await(CountDownLatch latch) {
        // Waits by polling the latch count, so the main looper keeps running while the latch is
        // still closed.
        waitFor(() -> latch.getCount() == 0);
    }

    /**
     * Waits until a condition holds, running the main looper meanwhile.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            idleMain();
            if (condition.getAsBoolean()) {
                // Idling again after the condition holds runs any deliveries queued by the step
                // that met it, before the caller asserts.
                idleMain();
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A short sleep lets the SDK and simulator threads make progress between polls.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs an operation with a new {@link Result} as its callback and waits for the answer.
     */
    public static <T> Result<T> call(Consumer<Result<T>> operation) {
        Result<T> result = new Result<>();
        // The operation must pass the Result to an SDK call as its callback; if nothing ever
        // answers, await times out.
        operation.accept(result);
        return result.await();
    }

    private static void setProperty(String name, String value) {
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    /**
     * Catches the answer of a completion callback: {@code new Result<String>()} passed as the
     * callback, then {@code await()} and read {@code value} / {@code error}.
     */
    public static class Result<T> implements CommonCallbacks.CompletionCallback, CommonCallbacks.CompletionCallbackWith<T> {
        /**
         * The first answer opens the latch; later answers still overwrite the fields and add to
         * calls.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        public volatile T value;
        public volatile DJIError error;
        /**
         * Counts the answers received, so a test can check that a callback fired exactly once.
         */
        public volatile int calls;

        @Override
        public void onResult(DJIError error) {
            this.error = error;
            calls++;
            latch.countDown();
        }

        @Override
        public void onSuccess(T value) {
            this.value = value;
            calls++;
            latch.countDown();
        }

        @Override
        public void onFailure(DJIError error) {
            this.error = error;
            calls++;
            latch.countDown();
        }

        public Result<T> await() {
            TestAircraft.await(latch);
            return this;
        }
    }
}

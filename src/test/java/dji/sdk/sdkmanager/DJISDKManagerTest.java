/*
 * Checks DJISDKManager's registration and product connection. SimulatedServer answers registerApp,
 * and the LINK system property names the class the manager connects through. One shared callback
 * stores the register error and counts the latch down, and it records every old/new product pair
 * in changes, so tests can assert the order of connect and disconnect reports.
 */
package dji.sdk.sdkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import dji.common.error.DJIError;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;
import simulator.SimulatedAircraft;
import simulator.TestAircraft;
import simulator.server.SimulatedServer;

@RunWith(RobolectricTestRunner.class)
public class DJISDKManagerTest {

    /**
     * Appended under its own lock, since product changes are reported from the SDK's threads.
     */
    private final List<BaseProduct[]> changes = new ArrayList<>();
    private final CountDownLatch registered = new CountDownLatch(1);
    /**
     * Volatile because onRegister writes it on another thread before the latch releases the test.
     */
    private volatile DJIError registerError;

    private final DJISDKManager.SDKManagerCallback callback = new DJISDKManager.SDKManagerCallback() {
        @Override
        public void onRegister(DJIError error) {
            registerError = error;
            registered.countDown();
        }

        @Override
        public void onProductChange(BaseProduct oldProduct, BaseProduct newProduct) {
            synchronized (changes) {
                changes.add(new BaseProduct[]{oldProduct, newProduct});
            }
        }
    };

    @After
    public void tearDown() {
        TestAircraft.disconnect();
        // The server is stopped even in tests that never started it.
        SimulatedServer.stop();
    }

    @Test
    public void theLicenceServerRefusesTheApp() {
        SimulatedServer.start();
        DJISDKManager.getInstance().registerApp(RuntimeEnvironment.getApplication(), callback);
        TestAircraft.await(registered);
        assertNotNull(registerError);
        // The simulated licence server refuses registration with error code 401, yet the manager
        // still keeps the application context.
        assertEquals(401, registerError.getErrorCode());
        assertSame(RuntimeEnvironment.getApplication(), DJISDKManager.getInstance().getContext());
    }

    @Test
    public void theConnectedAircraftIsReportedAndDroppedWithItsLink() {
        // Dropping any earlier aircraft first makes the first change recorded here a connect from
        // null.
        TestAircraft.disconnect();
        System.setProperty(SimulatedAircraft.PLATFORM, "P4P");
        System.setProperty(DJISDKManager.LINK, SimulatedAircraft.class.getName());
        DJISDKManager.getInstance().registerApp(RuntimeEnvironment.getApplication(), callback);
        assertTrue(DJISDKManager.getInstance().startConnectionToProduct());
        // Exactly one change, the connect, is expected before the product is read.
        TestAircraft.waitFor(() -> changes.size() == 1);
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        assertTrue(product instanceof Aircraft);
        assertNull(changes.get(0)[0]);
        assertSame(product, changes.get(0)[1]);

        TestAircraft.disconnect();
        // Closing the link makes the manager report a second change, from the product to null.
        TestAircraft.waitFor(() -> changes.size() == 2);
        assertSame(product, changes.get(1)[0]);
        assertNull(changes.get(1)[1]);
        assertNull(DJISDKManager.getInstance().getProduct());
        assertTrue(!product.isConnected());
    }

    @Test
    public void withoutALinkSettingNothingConnects() {
        TestAircraft.disconnect();
        // With no link class set, startConnectionToProduct returns false and no product appears.
        System.clearProperty(DJISDKManager.LINK);
        assertTrue(!DJISDKManager.getInstance().startConnectionToProduct());
        assertNull(DJISDKManager.getInstance().getProduct());
    }

    @Test
    public void eachRegistrationIsAnsweredToItsOwnCallback() {
        SimulatedServer.start();
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        DJISDKManager.getInstance().registerApp(RuntimeEnvironment.getApplication(), counting(first));
        DJISDKManager.getInstance().registerApp(RuntimeEnvironment.getApplication(), counting(second));
        TestAircraft.waitFor(() -> first.get() + second.get() == 2);
        // Flushing after both answers arrive gives any extra, late answer time to land, so the
        // counts of 1 and 1 show that neither callback was answered twice or got the other's
        // answer.
        TestAircraft.flush();
        assertEquals(1, first.get());
        assertEquals(1, second.get());
    }

    /**
     * A callback that only counts how many register answers it receives.
     */
    private static DJISDKManager.SDKManagerCallback counting(final AtomicInteger answers) {
        return new DJISDKManager.SDKManagerCallback() {
            @Override
            public void onRegister(DJIError error) {
                answers.incrementAndGet();
            }

            @Override
            public void onProductChange(BaseProduct oldProduct, BaseProduct newProduct) {
            }
        };
    }
}

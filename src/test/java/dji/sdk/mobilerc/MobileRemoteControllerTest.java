/*
 * Checks that a mobile remote controller's stick values reach a simulated aircraft as
 * virtual-joystick commands, and that sending stops three seconds after the last input. watchLink
 * wraps the current product link so that each joystick command is counted and kept before being
 * forwarded. pass advances the main looper's clock and flushes the simulator. stillSending
 * compares the count before and after a real 400 ms sleep, so it tells whether commands are still
 * flowing.
 */
package dji.sdk.mobilerc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import dji.midware.callback.DataCallback;
import dji.midware.data.manager.P3.DataBase;
import dji.midware.data.manager.P3.ProductLink;
import dji.midware.data.manager.P3.ServiceManager;
import dji.midware.data.model.P3.DataRcVirtualJoystick;
import dji.sdk.products.Aircraft;
import simulator.SimulatedFlightController;
import simulator.TestAircraft;

@RunWith(RobolectricTestRunner.class)
public class MobileRemoteControllerTest {

    /**
     * Both are written from the link's send, which may run off the test thread, hence the atomics.
     */
    private final AtomicInteger sent = new AtomicInteger();
    private final AtomicReference<DataRcVirtualJoystick> last = new AtomicReference<>();

    @After
    public void tearDown() {
        TestAircraft.disconnect();
    }

    /** Watches the stick commands on their way to the aircraft. */
    private void watchLink() {
        // The original link is captured before it is replaced, so the wrapper can forward every
        // call to it; only send adds behaviour.
        final ProductLink link = ServiceManager.getInstance().getLink();
        ServiceManager.getInstance().setLink(new ProductLink() {
            @Override
            public void open(Listener listener) {
                link.open(listener);
            }

            @Override
            public void close() {
                link.close();
            }

            @Override
            public boolean isConnected() {
                return link.isConnected();
            }

            @Override
            public boolean isRemoteOK() {
                return link.isRemoteOK();
            }

            @Override
            public void send(DataBase command, DataCallback callback) {
                if (command instanceof DataRcVirtualJoystick) {
                    last.set((DataRcVirtualJoystick) command);
                    sent.incrementAndGet();
                }
                link.send(command, callback);
            }
        });
    }

    /** Lets SDK time pass, then lets the background looper run what came due. */
    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        TestAircraft.flush();
    }

    private boolean stillSending() throws InterruptedException {
        int before = sent.get();
        Thread.sleep(400);
        return sent.get() > before;
    }

    @Test
    public void sticksReachTheAircraftUntilThreeSecondsAfterTheLastInput() throws Exception {
        Aircraft aircraft = TestAircraft.connect("Spark", null, "None");
        // The connected aircraft has no hardware remote controller, so only the mobile one is
        // available.
        assertNull(aircraft.getRemoteController());
        MobileRemoteController mobile = aircraft.getMobileRemoteController();
        assertNotNull(mobile);
        assertTrue(mobile.isConnected());
        watchLink();
        SimulatedFlightController fc = TestAircraft.simulator().getPart("FlightController", 0);
        // The simulated flight controller must be flying for throttle input to change its
        // altitude.
        fc.setFlying(true);
        double height = fc.getAltitude();

        mobile.setLeftStickVertical(0.5f);
        mobile.setRightStickHorizontal(-1f);
        assertEquals(0.5f, mobile.getLeftStickVertical(), 0f);
        // Waits for the raw values the test expects for both inputs, since earlier commands may
        // still carry the old ones.
        TestAircraft.waitFor(() -> last.get() != null && last.get().getLeftVertical() == 1317
                && last.get().getRightHorizontal() == 437);
        assertEquals(1024, last.get().getLeftHorizontal());
        // The aircraft climbs on the throttle.
        TestAircraft.waitFor(() -> fc.getAltitude() > height + 0.1);

        // Each input re-arms the 3 s stop.
        pass(2000);
        mobile.setRightStickVertical(1f);
        pass(2000);
        assertTrue(stillSending());
        assertEquals(1611, last.get().getRightVertical());
        // This brings the time since the last input to 3 s, so no new commands may be counted
        // afterwards.
        pass(1000);
        Thread.sleep(100);
        assertFalse(stillSending());

        // New input starts sending again.
        mobile.setLeftStickHorizontal(0f);
        assertTrue(stillSending());
        // Runs the clock past the new input's three seconds before the test ends.
        pass(3000);
    }
}

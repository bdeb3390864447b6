/*
 * Checks how AppActivationManager derives the activation state from two things: whether the
 * simulated aircraft supports real-name and whether the user is signed in. It also checks that the
 * manager writes the signed-in UID to the aircraft. connect sets the simulator's real-name
 * property before connecting, and writtenUid reads the UID back from the SDK cache. The manager is
 * a shared singleton, so tearDown signs out, leaves the real-name region, disconnects and clears
 * the property, so that no state carries into the next test.
 */
package dji.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.error.DJIError;
import dji.common.realname.AircraftBindingState;
import dji.common.realname.AppActivationState;
import dji.internal.SignInService;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.store.DJISDKCacheParamValue;
import simulator.SimulatedFlightController;
import simulator.SimulatedRealName;
import simulator.TestAircraft;
import simulator.TestAircraft.Result;

@RunWith(RobolectricTestRunner.class)
public class AppActivationTest {

    private final AppActivationManager manager = AppActivationManager.getInstance();
    private final List<AppActivationState> heard = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        SignInService.getInstance().signOut();
        SignInService.getInstance().setInRealNameRegion(false);
        TestAircraft.disconnect();
        System.clearProperty(SimulatedRealName.SUPPORTED);
    }

    static SimulatedFlightController connect(boolean realName) {
        // The simulator reads this property when the aircraft connects, so it must be set first.
        System.setProperty(SimulatedRealName.SUPPORTED, String.valueOf(realName));
        TestAircraft.connect("P4P");
        return TestAircraft.simulator().getPart("FlightController", 0);
    }

    private static Object writtenUid() {
        DJISDKCacheParamValue value = DJISDKCache.getInstance().getAvailableValue(KeyHelper.getFlightControllerKey("RealNameSystemUID"));
        // Null when nothing is cached under this key yet.
        return value == null ? null : value.getData();
    }

    @Test
    public void activationFollowsTheAircraftAndTheSignIn() {
        connect(false);
        // Without real-name support the state settles at NOT_SUPPORTED, whatever the sign-in.
        TestAircraft.waitFor(() -> manager.getAppActivationState() == AppActivationState.NOT_SUPPORTED);

        // Signed out where real-name sign-in is required.
        SignInService.getInstance().setInRealNameRegion(true);
        SimulatedFlightController fc = connect(true);
        // Subscribed before signing in, so ACTIVATED is caught as an event as well as read as the
        // final state.
        manager.addAppActivationStateListener(heard::add);
        TestAircraft.waitFor(() -> manager.getAppActivationState() == AppActivationState.LOGIN_REQUIRED);

        // The first UID write times out and is tried again a second later.
        fc.realName.loseUidWrites(1);
        SignInService.getInstance().signIn("pilot", "token", "uid-1");
        TestAircraft.waitFor(() -> heard.contains(AppActivationState.ACTIVATED));
        assertEquals("uid-1", writtenUid());
        assertEquals(AppActivationState.ACTIVATED, manager.getAppActivationState());
    }

    @Test
    public void aRestartWithNoAircraftForgetsTheLastOne() {
        SignInService.getInstance().setInRealNameRegion(true);
        connect(true);
        TestAircraft.waitFor(() -> manager.getAppActivationState() == AppActivationState.LOGIN_REQUIRED);
        // The order destroy, disconnect, init means the restarted manager sees no aircraft and
        // must not keep LOGIN_REQUIRED from the earlier one.
        manager.destroy();
        TestAircraft.disconnect();
        manager.init();
        assertEquals(AppActivationState.UNKNOWN, manager.getAppActivationState());
    }

    @Test
    public void realNameSystemIsEnabledAndRead() {
        connect(false);
        Result<Boolean> enable = new Result<>();
        Result<Boolean> read = new Result<>();
        manager.enableRealNameSystem(enable);
        manager.getRealNameSystemEnabled(read);
        // Both requests are sent before either is awaited; on an aircraft without real-name
        // support, both fail with COMMON_UNSUPPORTED.
        assertSame(DJIError.COMMON_UNSUPPORTED, enable.await().error);
        assertSame(DJIError.COMMON_UNSUPPORTED, read.await().error);

        connect(true);
        enable = new Result<>();
        read = new Result<>();
        manager.enableRealNameSystem(enable);
        // Here the enable is awaited before the read is sent, so the read must see TRUE.
        assertNull(enable.await().error);
        manager.getRealNameSystemEnabled(read);
        assertEquals(Boolean.TRUE, read.await().value);
    }

    @Test
    public void destroyDropsTheListeners() {
        connect(true);
        List<AircraftBindingState> bindings = new CopyOnWriteArrayList<>();
        manager.addAppActivationStateListener(heard::add);
        manager.addAircraftBindingStateListener(bindings::add);
        // After destroy, signing in must neither write a UID nor reach the listeners added
        // earlier.
        manager.destroy();

        SignInService.getInstance().signIn("pilot", "token", "uid-2");
        // flush lets pending simulator work run, so the null UID below is not just a write still
        // on its way.
        TestAircraft.flush();
        assertNull(writtenUid());
        assertTrue(heard.isEmpty() && bindings.isEmpty());

        // Started again, it writes the UID; only listeners added since hear of it.
        List<AppActivationState> later = new CopyOnWriteArrayList<>();
        manager.addAppActivationStateListener(later::add);
        // The new listener is added before init so it hears the ACTIVATED that follows; the
        // earlier listener stays silent because destroy dropped it.
        manager.init();
        TestAircraft.waitFor(() -> later.contains(AppActivationState.ACTIVATED));
        assertEquals("uid-2", writtenUid());
        assertTrue(heard.isEmpty());
    }
}

/*
 * Checks how AppActivationManager gets an aircraft's binding state from a simulated server, keeps
 * a copy per serial number on the phone in CacheObjectManager, and writes the state and phone
 * number to the aircraft. connect starts the server, sets the properties the simulator reads,
 * subscribes to binding states and then connects, in that order so no state is missed. awaitState
 * needs both the current state and a heard event. awaitSynced also waits until the phone's copy is
 * SYNCED and the aircraft holds the same state. Network loss is simulated through Robolectric's
 * ConnectivityManager shadow and a connectivity broadcast.
 */
package dji.sdk.realname.aircraftbinding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.realname.AircraftBindingState;
import dji.internal.logics.FeatureFlagLogic;
import dji.sdk.realname.AppActivationManager;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.KeyHelper;
import simulator.SimulatedRealName;
import simulator.TestAircraft;
import simulator.TestAircraft.Result;
import simulator.server.BindingEndpoint;
import simulator.server.FeatureFlagsEndpoint;
import simulator.server.SimulatedServer;

@RunWith(RobolectricTestRunner.class)
public class AircraftBindingTest {

    private static final String PHONE = "13800000000";

    private final AppActivationManager manager = AppActivationManager.getInstance();
    /**
     * Every binding state the listener receives, in order; written from callback threads.
     */
    private final List<AircraftBindingState> heard = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        TestAircraft.disconnect();
        System.clearProperty(SimulatedRealName.SUPPORTED);
        System.clearProperty(SimulatedRealName.SERIAL);
    }

    /**
     * Connects a real-name aircraft with this serial number and listens to its binding state.
     */
    private void connect(String serialNumber) {
        SimulatedServer.start();
        System.setProperty(SimulatedRealName.SUPPORTED, "true");
        System.setProperty(SimulatedRealName.SERIAL, serialNumber);
        manager.addAircraftBindingStateListener(heard::add);
        TestAircraft.connect("P4P");
    }

    private void awaitState(AircraftBindingState state) {
        TestAircraft.waitFor(() -> manager.getAircraftBindingState() == state && heard.contains(state));
    }

    /** Waits until the phone's copy holds the server's answer, and the aircraft holds it too. */
    private void awaitSynced(String serialNumber, AircraftBindingState state) {
        awaitState(state);
        // The phone's copy and the aircraft's value must agree before the test goes on; the flush
        // then drains pending work so later checks start from a settled state.
        TestAircraft.waitFor(() -> CacheObjectManager.getInstance().getObjectWithSn(serialNumber).syncState == CacheObjectSyncState.SYNCED
                && onAircraft()[0] == state);
        TestAircraft.flush();
    }

    /** The {state, phone number} that the aircraft holds. */
    private static Object[] onAircraft() {
        // Element 0 is the binding state and element 1 the phone number.
        return (Object[]) DJISDKCache.getInstance().getAvailableValue(KeyHelper.getFlightControllerKey("BindingState")).getData();
    }

    private static void setSilentMode(boolean silentMode, String phoneNum) {
        FeatureFlagsEndpoint.setFlags(silentMode, phoneNum);
        // The endpoint's flags only take effect after FeatureFlagLogic refreshes, so the wait
        // checks the refreshed value.
        FeatureFlagLogic.getInstance().refresh();
        TestAircraft.waitFor(() -> FeatureFlagLogic.getInstance().isSilentMode() == silentMode);
    }

    @Test
    public void theServerTellsUnboundFromBound() {
        connect("SNUNBOUND01");
        awaitSynced("SNUNBOUND01", AircraftBindingState.UNBOUND);
        // The unbound aircraft was reported to the server.
        assertNotNull(BindingEndpoint.getLastReport("SNUNBOUND01"));

        // The server binds this serial before the aircraft connects, so its first answer is BOUND
        // with the phone number.
        BindingEndpoint.bind("SNBOUND01", PHONE);
        connect("SNBOUND01");
        awaitState(AircraftBindingState.BOUND);
        assertArrayEquals(new Object[]{AircraftBindingState.BOUND, PHONE}, onAircraft());
        // A bound aircraft needs no copy on the phone.
        TestAircraft.waitFor(() -> CacheObjectManager.getInstance().getObjectWithSn("SNBOUND01") == null);
    }

    @Test
    public void silentModeNeedsNoBinding() {
        SimulatedServer.start();
        setSilentMode(true, PHONE);
        try {
            connect("SNSILENT01");
            awaitState(AircraftBindingState.NOT_REQUIRED);
            TestAircraft.waitFor(() -> onAircraft()[0] == AircraftBindingState.NOT_REQUIRED);
            assertEquals(PHONE, onAircraft()[1]);
        } finally {
            // Disconnects and turns silent mode back off with an empty phone number even if the
            // body fails, so later tests see normal flags.
            TestAircraft.disconnect();
            setSilentMode(false, "");
        }
    }

    @Test
    public void offlineTheCachedBindingSurvivesARestart() throws Exception {
        connect("SNOFFLINE01");
        awaitSynced("SNOFFLINE01", AircraftBindingState.UNBOUND);

        // The app stops; it starts again with no network.
        manager.destroy();
        TestAircraft.disconnect();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A new CacheObjectManager is built through its non-public constructor as the restarted
        // app's instance, and it must still read UNBOUND from storage.
        Constructor<CacheObjectManager> restart = CacheObjectManager.class.getDeclaredConstructor();
        restart.setAccessible(true);
        assertEquals(AircraftBindingState.UNBOUND, restart.newInstance().getObjectWithSn("SNOFFLINE01").aircraftBindingState);

        // The aircraft gets the cached binding, which cannot be synced.
        connect("SNOFFLINE01");
        TestAircraft.waitFor(() -> onAircraft()[0] == AircraftBindingState.UNBOUND);
        TestAircraft.flush();
        // The aircraft holds UNBOUND, but the last state heard is UNBOUND_BUT_CANNOT_SYNC because
        // the copy cannot reach the server.
        assertEquals(AircraftBindingState.UNBOUND_BUT_CANNOT_SYNC, heard.get(heard.size() - 1));
    }

    @Test
    public void anUnboundAircraftCannotSyncOnlyWhileTheNetworkIsGone() {
        connect("SNNETWORK01");
        awaitSynced("SNNETWORK01", AircraftBindingState.UNBOUND);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored afterwards.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        setNetwork(null);
        awaitState(AircraftBindingState.UNBOUND_BUT_CANNOT_SYNC);
        // Cleared so that awaitState needs a fresh UNBOUND event, not the one heard before the
        // outage.
        heard.clear();
        setNetwork(online);
        awaitState(AircraftBindingState.UNBOUND);
    }

    private static void setNetwork(NetworkInfo info) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The broadcast, plus idling the main looper, makes the SDK notice the changed network at
        // once.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindingIsMarkedAndReset() {
        connect("SNRESET01");
        awaitSynced("SNRESET01", AircraftBindingState.UNBOUND);

        Result<Void> bind = new Result<>();
        // bindDevice makes the manager and the aircraft report BOUND; the server is bound
        // separately below.
        manager.bindDevice(bind);
        assertNull(bind.await().error);
        awaitState(AircraftBindingState.BOUND);
        assertEquals(AircraftBindingState.BOUND, onAircraft()[0]);

        // Bound on the server as well, then reset: the server forgets it and the phone syncs again.
        BindingEndpoint.bind("SNRESET01", PHONE);
        Result<Void> reset = new Result<>();
        manager.resetBindingState(reset);
        assertNull(reset.await().error);
        // After the reset the server no longer holds the binding, the aircraft holds INITIAL with
        // an empty phone number, and the phone's copy is INITIAL and marked SYNC_NEEDED.
        awaitState(AircraftBindingState.INITIAL);
        assertArrayEquals(new Object[]{AircraftBindingState.INITIAL, ""}, onAircraft());
        assertFalse(BindingEndpoint.isBound("SNRESET01"));
        CachedObject object = CacheObjectManager.getInstance().getObjectWithSn("SNRESET01");
        assertEquals(AircraftBindingState.INITIAL, object.aircraftBindingState);
        assertEquals(CacheObjectSyncState.SYNC_NEEDED, object.syncState);
    }

    @Test
    public void noSyncWhileTheCountryCodeIsOff() {
        // Off before the app starts: the sync keeps the flag across init.
        manager.setCountryCodeEnabled(false);
        connect("SNCOUNTRY01");
        // The phone's copy exists, but while the country code is off no report reaches the server
        // and the state stays INITIAL.
        TestAircraft.waitFor(() -> CacheObjectManager.getInstance().getObjectWithSn("SNCOUNTRY01") != null);
        TestAircraft.flush();
        assertNull(BindingEndpoint.getLastReport("SNCOUNTRY01"));
        assertEquals(AircraftBindingState.INITIAL, manager.getAircraftBindingState());

        // Turning it back on starts the sync, which reaches the server and ends in UNBOUND after
        // INITIAL.
        manager.setCountryCodeEnabled(true);
        awaitState(AircraftBindingState.UNBOUND);
        assertNotNull(BindingEndpoint.getLastReport("SNCOUNTRY01"));
        assertTrue(heard.contains(AircraftBindingState.INITIAL));
    }
}

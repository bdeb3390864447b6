/*
 * Drives a simulated aircraft through flights and checks the FlightStart and FlightEnd analytics
 * events, both as generated and as stored by the simulated analytics server. setUp starts the
 * server and installs a listener that records every generated event and every log file reported as
 * sent. The helpers poll those two lists with TestAircraft.waitFor, and tearDown removes the
 * listener and disconnects so the next test starts fresh. A generated event is matched to its
 * stored copy by type and timestamp.
 */
package dji.internal.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.flightcontroller.FlightMode;
import dji.internal.analytics.listener.DJIAnalyticsEventListener;
import dji.internal.network.DJIAnalyticsEvent;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.sdkmanager.DJISDKManager;
import simulator.SimulatedFlightController;
import simulator.SimulatedRemoteController;
import simulator.TestAircraft;
import simulator.TestAircraft.Result;
import simulator.server.AnalyticsEndpoint;
import simulator.server.SimulatedServer;

@RunWith(RobolectricTestRunner.class)
public class FlightAnalyticsTest {

    /**
     * Copy-on-write lists let the waitFor polls stream over them while the listener appends,
     * without a ConcurrentModificationException.
     */
    private final List<DJIAnalyticsEvent> generated = new CopyOnWriteArrayList<>();
    /**
     * Names of the log files reported as sent; awaitOnServer reads each one through
     * AnalyticsEndpoint.getLog.
     */
    private final List<String> logFiles = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        SimulatedServer.start();
        DJIAnalyticsEngine.getInstance().setEventListener(new DJIAnalyticsEventListener() {
            @Override
            public void onEventGenerated(String type, String label, DJIAnalyticsEvent event) {
                generated.add(event);
            }

            @Override
            public void onEventSent(List<String> labels, String logFile) {
                logFiles.add(logFile);
            }
        });
    }

    @After
    public void tearDown() {
        // Removing the listener keeps events from a later test out of this instance's lists.
        DJIAnalyticsEngine.getInstance().setEventListener(null);
        TestAircraft.disconnect();
    }

    /**
     * Blocks until an event of the given type has been generated, then returns the first one;
     * later events of that type in the same test are ignored.
     */
    private DJIAnalyticsEvent awaitEvent(String type) {
        TestAircraft.waitFor(() -> generated.stream().anyMatch(e -> e.type.equals(type)));
        return generated.stream().filter(e -> e.type.equals(type)).findFirst().get();
    }

    private Map<String, Object> awaitPayload(String type) {
        return awaitEvent(type).payload;
    }

    /** This test's event of a type as the analytics server stored it (an earlier test's may come too). */
    private JsonObject awaitOnServer(String type) {
        // The timestamp of the generated event picks this test's copy out of the stored logs.
        long time = awaitEvent(type).time;
        // Waits until some sent log holds the match, then searches again to return it, because the
        // waitFor condition cannot hand its result out.
        TestAircraft.waitFor(() -> logFiles.stream().anyMatch(f -> find(f, type, time) != null));
        return logFiles.stream().map(f -> find(f, type, time)).filter(e -> e != null).findFirst().get();
    }

    /**
     * Scans one log in order and returns the payload of the first entry whose type and time both
     * match, or null when no entry does.
     */
    private static JsonObject find(String logFile, String type, long time) {
        for (JsonElement event : AnalyticsEndpoint.getLog(logFile)) {
            if (event.getAsJsonObject().get("type").getAsString().equals(type)
                    && event.getAsJsonObject().get("time").getAsLong() == time) {
                return event.getAsJsonObject().getAsJsonObject("payload");
            }
        }
        return null;
    }

    @Test
    public void aFlightHomeGivesFlightStartAndFlightEnd() {
        FlightController fc = TestAircraft.connect("P4P").getFlightController();
        SimulatedFlightController sim = TestAircraft.simulator().getPart("FlightController", 0);
        SimulatedRemoteController rc = TestAircraft.simulator().getPart("RemoteController", 0);
        // Set before takeoff so FlightStart records 90 as the aircraft battery level.
        sim.setBatteryPercent(90);
        Result<Void> takeOff = new Result<>();
        fc.startTakeoff(takeOff);
        assertNull(takeOff.await().error);
        // FlightStart waits for the remote controller's battery level.
        TestAircraft.waitFor(() -> fc.getState().getFlightMode() == FlightMode.GPS_ATTI);
        // Gives the remote controller a charge; FlightEnd later reports the 70 as its battery
        // level.
        rc.setCharge(4000, 70);

        Map<String, Object> start = awaitPayload("FlightStart");
        assertEquals(90, start.get("aircraftBatteryLevel"));
        assertTrue(start.containsKey("remoteControllerBatteryLevel"));

        // Out at 8 m/s, then home at 15 m/s over the go-home height.
        sim.setVelocity(8, 0, 0);
        // Flies out at 8 m/s until the aircraft is 0.001 degree of latitude north of home, so
        // there is a leg to fly back.
        TestAircraft.waitFor(() -> sim.getLatitude() > sim.getHomeLatitude() + 0.001);
        // Lowered before go-home so that FlightEnd's level (60) differs from FlightStart's (90),
        // which shows the level is read at the end of the flight.
        sim.setBatteryPercent(60);
        Result<Void> goHome = new Result<>();
        fc.startGoHome(goHome);
        assertNull(goHome.await().error);

        Map<String, Object> end = awaitPayload("FlightEnd");
        assertEquals(Boolean.TRUE, end.get("didAircraftCompleteGoHome"));
        assertEquals(30.0, (Double) end.get("maximumAltitude"), 0.5);
        // A minimum altitude of 0 is the ground at takeoff and landing.
        assertEquals(0.0, (Double) end.get("minimumAltitude"), 0.01);
        // The outbound leg ran at 8 m/s, below the asserted 15, so this maximum must come from the
        // go-home leg.
        assertEquals(15.0, (Double) end.get("maximumHorizontalPlanarVelocity"), 0.5);
        // The stand-in flies faster than the clock, so the distance flown is only counted as positive.
        assertTrue((Double) end.get("totalFlightDistance") > 0);
        assertEquals(60, end.get("aircraftBatteryLevel"));
        assertEquals(70, end.get("remoteControllerBatteryLevel"));
        // The link never dropped in this flight, unlike the lost-aircraft test, where the count is
        // 1.
        assertEquals(0, end.get("disconnectsCount"));
        // Flight modes are stored as integer ordinals, so GO_HOME is matched through ordinal() and
        // not by the enum value.
        assertTrue(((List<?>) end.get("flightModes")).stream()
                .anyMatch(m -> ((Map<?, ?>) m).get("flightModeType").equals(FlightMode.GO_HOME.ordinal())));

        // Both went to the analytics server.
        assertEquals(90, awaitOnServer("FlightStart").get("aircraftBatteryLevel").getAsInt());
        assertTrue(awaitOnServer("FlightEnd").get("didAircraftCompleteGoHome").getAsBoolean());
    }

    @Test
    public void theDisplacementIsFromTheStartToWhereTheFlightEnds() {
        FlightController fc = TestAircraft.connect("P4P").getFlightController();
        SimulatedFlightController sim = TestAircraft.simulator().getPart("FlightController", 0);
        // setFlying skips takeoff, so the flight begins already airborne.
        sim.setFlying(true);
        TestAircraft.waitFor(() -> fc.getState().isFlying());
        // FlightStart needs the remote controller's charge, as in the first test.
        TestAircraft.simulator().<SimulatedRemoteController>getPart("RemoteController", 0).setCharge(4000, 70);
        awaitPayload("FlightStart");
        // Moves the aircraft 0.001 degree of latitude north of home, about 111 m, which is the
        // displacement asserted below.
        sim.setLocation(sim.getHomeLatitude() + 0.001, sim.getHomeLongitude());
        // Waits until the SDK has read the new location; otherwise the flight could end at the old
        // position with a displacement near 0.
        TestAircraft.waitFor(() -> fc.getState().getAircraftLocation().getLatitude() > sim.getHomeLatitude());
        sim.setFlying(false);
        Map<String, Object> end = awaitPayload("FlightEnd");
        assertEquals(111.3, (Double) end.get("aircraftDisplacement"), 1);
        // No upward speed was read, so the maximum vertical velocity is 0.
        assertEquals(0, (Double) end.get("maximumVerticalVelocity"), 1e-9);
    }

    @Test
    public void aLostAircraftEndsTheFlightWithTheDisconnect() {
        FlightController fc = TestAircraft.connect("P4P").getFlightController();
        TestAircraft.simulator().<SimulatedFlightController>getPart("FlightController", 0).setFlying(true);
        TestAircraft.waitFor(() -> fc.getState().isFlying());
        TestAircraft.simulator().<SimulatedRemoteController>getPart("RemoteController", 0).setCharge(4000, 70);
        awaitPayload("FlightStart");

        // The link drops; the aircraft comes back on the ground.
        TestAircraft.disconnect();
        // Reconnecting lets the SDK see the aircraft on the ground, which ends the flight with one
        // disconnect and one recorded disconnect duration.
        assertTrue(DJISDKManager.getInstance().startConnectionToProduct());
        Map<String, Object> end = awaitPayload("FlightEnd");
        assertEquals(1, end.get("disconnectsCount"));
        assertEquals(1, ((List<?>) end.get("disconnectDurations")).size());
        // The flight ended without a go-home, so didAircraftCompleteGoHome is false.
        assertEquals(Boolean.FALSE, end.get("didAircraftCompleteGoHome"));
    }
}

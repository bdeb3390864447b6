/*
 * Checks unlocking fly zones for a signed-in account and the individual unlock zones that come
 * from licences on the simulated server. Zones are saved straight into the fly-forbid database,
 * and the account is set through AccountInfo. FlyUnlimitServerState grants licences to an account
 * and a flight-controller serial number before the manager loads them. Calls made before sign-in
 * fail as not logged in, so each test signs in before unlocking or loading. tearDown destroys the
 * managers, disconnects and signs out, so no manager or account carries into the next test.
 */
package dji.sdk.flightcontroller;

import static dji.sdk.flightcontroller.FlyZoneSurroundingTest.LAT;
import static dji.sdk.flightcontroller.FlyZoneSurroundingTest.LNG;
import static dji.sdk.flightcontroller.FlyZoneSurroundingTest.awaitDataSource;
import static dji.sdk.flightcontroller.FlyZoneSurroundingTest.destroyManagers;
import static dji.sdk.flightcontroller.FlyZoneSurroundingTest.cached;
import static dji.sdk.flightcontroller.FlyZoneSurroundingTest.manager;
import static dji.sdk.flightcontroller.FlyZoneSurroundingTest.start;
import static dji.sdk.flightcontroller.FlyZoneSurroundingTest.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static simulator.TestAircraft.call;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dji.common.error.DJIError;
import dji.common.error.DJIGeoError;
import dji.common.flightcontroller.flyzone.FlyZoneGEOCategory;
import dji.common.flightcontroller.flyzone.FlyZoneInformation;
import dji.common.flightcontroller.flyzone.FlyZoneReason;
import dji.common.flightcontroller.flyzone.IndividualUnlockZone;
import dji.internal.AccountInfo;
import dji.internal.logics.whitelist.DJIWhiteListManager;
import dji.internal.logics.whitelist.licenses.UnlockLicense;
import dji.midware.common.FlightControllerInfo;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.forbid.DJIFlyForbidController.AirportWarningAreaTakeoffState;
import dji.midware.data.forbid.model.FlyForbidElementAirMap;
import simulator.TestAircraft;
import simulator.server.FlyUnlimitServerState;

/**
 * Unlocking fly zones for the signed-in account, and the individual unlock zones of its licences.
 */
@RunWith(RobolectricTestRunner.class)
public class FlyZoneUnlockTest {
    private static final String ACCOUNT = "pilot@example.com";
    /**
     * One day in milliseconds, 86,400,000, passed as the last argument of each licence grant.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @After
    public void tearDown() {
        destroyManagers();
        TestAircraft.disconnect();
        AccountInfo.getInstance().signOut();
    }

    /**
     * Saves a GEO-type zone of radius 800 named "geo zone" plus its ID, so the unlocked list can
     * be matched by ID and name.
     */
    private static void geoZone(int areaId, double lat, double lng) {
        FlyForbidElementAirMap zone = new FlyForbidElementAirMap();
        zone.area_id = areaId;
        zone.lat = lat;
        zone.lng = lng;
        zone.radius = 800;
        zone.name = "geo zone " + areaId;
        DJIFlyForbidController.getInstance().getDb().save(zone);
    }

    @Test
    public void zonesAreUnlockedForTheSignedInAccountAndListedOnlineAndOffline() {
        Context context = start("P4");
        FlyZoneManager manager = manager(context);
        ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(11));
        assertSame(DJIGeoError.ACCOUNT_NOT_LOGGED_IN_OR_NOT_AUTHORIZED, call(r -> manager.unlockFlyZones(ids, r)).error);
        assertSame(DJIGeoError.ACCOUNT_NOT_LOGGED_IN_OR_NOT_AUTHORIZED, call(manager::getUnlockedFlyZones).error);

        // After sign-in, zone 11 is unlocked while zone 12 stays locked.
        AccountInfo.getInstance().setAccount(ACCOUNT, "token");
        geoZone(11, LAT + 0.01, LNG);
        geoZone(12, LAT - 0.01, LNG);
        assertNull(call(r -> manager.unlockFlyZones(ids, r)).error);
        // Only the requested zone is listed, with the name saved in the database and an end time
        // set.
        List<FlyZoneInformation> online = call(manager::getUnlockedFlyZones).value;
        assertEquals(1, online.size());
        assertEquals(11, online.get(0).getFlyZoneID());
        assertEquals("geo zone 11", online.get(0).getName());
        assertNotNull(online.get(0).getUnlockEndTime());

        // Clearing Robolectric's active network makes the device look offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<FlyZoneInformation> offline = call(manager::getUnlockedFlyZones).value;
        assertEquals(1, offline.size());
        assertEquals(11, offline.get(0).getFlyZoneID());
        // The offline list still holds zone 11 with the same start time as the online answer, so
        // it is answered without a network.
        assertEquals(online.get(0).getUnlockStartTime(), offline.get(0).getUnlockStartTime());
    }

    @Test
    public void individualUnlockZonesAreLoadedListedAndEnabledOneAtATime() {
        Context context = start("P4P");
        FlyZoneManager manager = manager(context);
        // Loading licences needs a signed-in account.
        assertSame(DJIGeoError.ACCOUNT_NOT_LOGGED_IN_OR_NOT_AUTHORIZED, call(manager::loadIndividualUnlockZonesFromServer).error);

        AccountInfo.getInstance().setAccount(ACCOUNT, "token");
        String sn = FlightControllerInfo.getSerialNumber();
        FlyUnlimitServerState.grantCircleLicense(ACCOUNT, sn, "Field A", LAT, LNG, 500, DAY);
        FlyUnlimitServerState.grantCircleLicense(ACCOUNT, sn, "Field B", LAT + 0.01, LNG, 300, DAY);
        // This licence is for another serial number, so only the two granted to this flight
        // controller's serial are loaded.
        FlyUnlimitServerState.grantCircleLicense(ACCOUNT, "OTHER-FC", "Elsewhere", LAT, LNG, 300, DAY);
        assertNull(call(manager::loadIndividualUnlockZonesFromServer).error);
        List<IndividualUnlockZone> zones = call(manager::getIndividualUnlockZones).value;
        assertEquals(2, zones.size());
        // Loaded zones start disabled, and none is reported as enabled.
        assertFalse(zones.get(0).isEnabled() || zones.get(1).isEnabled());
        assertNull(call(manager::getEnabledIndividualUnlockZone).value);

        assertNull(call(r -> manager.enableIndividualUnlockZone(zones.get(1), r)).error);
        assertEquals("Field B", call(manager::getEnabledIndividualUnlockZone).value.getName());
        // Enabling Field A replaces Field B, so one zone at most is enabled.
        assertNull(call(r -> manager.enableIndividualUnlockZone(zones.get(0), r)).error);
        assertEquals("Field A", call(manager::getEnabledIndividualUnlockZone).value.getName());
        // Passing null disables the enabled zone without an error.
        assertNull(call(r -> manager.enableIndividualUnlockZone(null, r)).error);
        assertNull(call(manager::getEnabledIndividualUnlockZone).value);

        // An unlock gives this aircraft a licence, listed as its unlocked zone.
        geoZone(21, LAT + 0.02, LNG);
        // Zone 21 is the only zone unlocked in this test, so the list holds just that one.
        assertNull(call(r -> manager.unlockFlyZones(new ArrayList<>(Arrays.asList(21)), r)).error);
        List<FlyZoneInformation> unlocked = call(manager::getUnlockedFlyZones).value;
        assertEquals(1, unlocked.size());
        assertEquals(21, unlocked.get(0).getFlyZoneID());

        // Reconnecting as a P4 turns support off, and listing the zones then fails as unsupported.
        TestAircraft.connect("P4");
        assertFalse(manager.isIndividualUnlockZoneSupported());
        assertSame(DJIError.COMMON_UNSUPPORTED, call(manager::getIndividualUnlockZones).error);
    }

    @Test
    public void theAircraftsModelAndSerialNumberReachTheManager() {
        Context context = start(null);
        // The licence is granted and the manager made before the aircraft connects.
        AccountInfo.getInstance().setAccount(ACCOUNT, "token");
        // The serial number that the simulated P4P's flight controller reports.
        FlyUnlimitServerState.grantCircleLicense(ACCOUNT, "SIMFCP4P0001", "Field", LAT, LNG, 500, DAY);
        FlyZoneManager manager = manager(context);
        TestAircraft.connect("P4P");
        // The licences load when the model arrives.
        TestAircraft.waitFor(() -> {
            // The loaded licences are read from the cache under the fly-forbid component, and
            // exactly one matches this serial.
            Object held = cached(DJIFlyForbidController.COMPONENT, DJIWhiteListManager.KEY_LICENSES);
            return held instanceof UnlockLicense[] && ((UnlockLicense[]) held).length == 1;
        });

        // The zones unlocked for this flight controller end the airport warning once refreshed.
        awaitDataSource(context, "dji");
        // An airport warning zone of radius 2000 centred on the aircraft.
        zone(31, LAT, LNG, 2000, FlyZoneGEOCategory.WARNING, FlyZoneReason.AIRPORT);
        manager.refreshDataBase();
        // After the refresh, the take-off state is INSIDE the airport warning area.
        assertSame(AirportWarningAreaTakeoffState.INSIDE, DJIFlyForbidController.getInstance().getAirportWarningAreaTakeoffState());
        assertNull(call(r -> manager.unlockFlyZones(new ArrayList<>(Arrays.asList(31)), r)).error);
        // A second refresh follows the unlock, and the take-off state then reads OUTSIDE.
        manager.refreshDataBase();
        assertSame(AirportWarningAreaTakeoffState.OUTSIDE, DJIFlyForbidController.getInstance().getAirportWarningAreaTakeoffState());
    }
}

// Part of the aircraft stand-in (see SimulatedAircraft): the flight controller's fly-zone side. It
// says whether the flight controller holds the fly-zone database (and its version) and unlocks
// with licences, keeps the licences written to it with their enabled flags, and reports its
// fly-zone warning state.
package simulator;

import java.util.ArrayList;
import java.util.List;

import dji.common.error.DJIError;
import dji.internal.logics.whitelist.DJIWhiteListManager;
import dji.internal.logics.whitelist.licenses.UnlockLicense;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.pilot.flyforbid.FlyforbidEventManager;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJISetCallback;

/**
 * Component "FlyZone". The newer aircraft (Phantom 4 Pro and Advanced, Inspire 2, M200 series,
 * Mavic, Spark) hold the fly-zone database, at {@value #DATABASE_VERSION}, and unlock with
 * licences; the older ones do neither. Licences are written all at once, must be for this flight
 * controller's serial number, and at most one is enabled.
 */
public class SimulatedFlyZone extends SimulatedPart {

    /**
     * A fixed version string, reported by every supported aircraft, whereas a real flight
     * controller reports the version of the database it actually holds.
     */
    public static final String DATABASE_VERSION = "01.00.01.05";

    private final boolean licenseSupported;
    private final List<UnlockLicense> licenses = new ArrayList<>();

    public SimulatedFlyZone(SimulatedAircraft aircraft) {
        super(aircraft, DJIFlyForbidController.COMPONENT, 0);
        switch (aircraft.getPlatformType()) {
            case P4P:
            case P4A:
            case Inspire2:
            case M200:
            case M210:
            case M210RTK:
            case FoldingDrone:
            case Spark:
                licenseSupported = true;
                break;
            default:
                licenseSupported = false;
        }
        values.put(DJIFlyForbidController.KEY_LICENSE_UNLOCK_SUPPORTED, licenseSupported);
        values.put(DJIFlyForbidController.KEY_DATABASE_SUPPORTED, licenseSupported);
        if (licenseSupported) {
            values.put(DJIFlyForbidController.KEY_DATABASE_VERSION, DATABASE_VERSION);
        }
        // The warning state starts at 0, and in this class only setWarningState changes it,
        // because no zone checking runs here as it does in a real flight controller's engine.
        values.put(FlyforbidEventManager.KEY_WARNING_STATE, 0);
        values.put(DJIWhiteListManager.KEY_LICENSES, new UnlockLicense[0]);
    }

    /**
     * The flight controller's own fly-zone engine finds the aircraft in a new warning state (a
     * FlyZoneState value), as when it flies into or out of a zone.
     */
    public void setWarningState(final int state) {
        aircraft.run(new Runnable() {
            @Override
            public void run() {
                report(FlyforbidEventManager.KEY_WARNING_STATE, state);
            }
        });
    }

    @Override
    public void setValue(DJISDKCacheKey key, Object value, DJISetCallback callback) {
        callback.onFails(DJIError.COMMON_UNSUPPORTED);
    }

    @Override
    public void performAction(DJISDKCacheKey key, DJIActionCallback callback, Object... args) {
        if (!licenseSupported) {
            callback.onFails(DJIError.COMMON_UNSUPPORTED);
        } else if (DJIWhiteListManager.ACTION_WRITE_LICENSES.equals(key.getParamKey())) {
            writeLicenses((UnlockLicense[]) args[0], callback);
        } else if (DJIWhiteListManager.ACTION_ENABLE_LICENSE.equals(key.getParamKey())) {
            enableLicense((Integer) args[0], (Boolean) args[1], callback);
        } else {
            callback.onFails(DJIError.COMMON_UNSUPPORTED);
        }
    }

    private void writeLicenses(UnlockLicense[] written, DJIActionCallback callback) {
        SimulatedPart flightController = aircraft.getPart("FlightController", 0);
        Object serialNumber = flightController == null ? null : flightController.values.get("SerialNumber");
        for (UnlockLicense license : written) {
            if (!license.getSerialNumber().equals(serialNumber)) {
                callback.onFails(DJIError.COMMON_PARAM_ILLEGAL);
                return;
            }
        }
        licenses.clear();
        for (UnlockLicense license : written) {
            licenses.add(copy(license, false));
        }
        reportLicenses();
        callback.onSuccess();
    }

    private void enableLicense(int id, boolean enabled, DJIActionCallback callback) {
        int found = -1;
        for (int i = 0; i < licenses.size(); i++) {
            if (licenses.get(i).getId() == id) {
                found = i;
            }
        }
        if (found < 0) {
            callback.onFails(DJIError.COMMON_PARAM_INVALID);
            return;
        }
        for (int i = 0; i < licenses.size(); i++) {
            UnlockLicense license = licenses.get(i);
            licenses.set(i, copy(license, i == found ? enabled : !enabled && license.isEnabled()));
        }
        reportLicenses();
        callback.onSuccess();
    }

    private void reportLicenses() {
        report(DJIWhiteListManager.KEY_LICENSES, licenses.toArray(new UnlockLicense[0]));
    }

    private static UnlockLicense copy(UnlockLicense license, boolean enabled) {
        return new UnlockLicense(license.getId(), license.getLicenseType(), license.getAreaId(), license.getName(),
                license.getLatitude(), license.getLongitude(), license.getRadius(), license.getStartTime(),
                license.getEndTime(), license.getSerialNumber(), enabled);
    }
}

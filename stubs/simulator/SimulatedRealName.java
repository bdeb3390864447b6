// Part of the aircraft stand-in (see SimulatedAircraft): the flight controller's real-name system.
// It stands in for the aircraft's firmware: whether the aircraft has the system (aircraft sold
// where real-name registration applies), whether it is enabled, the app user's UID written to it,
// and the binding state the app writes. It keeps them with the flight controller's values.
package simulator;

import dji.common.error.DJIError;
import dji.common.realname.AircraftBindingState;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJISetCallback;

/**
 * The real-name keys of "FlightController": RealNameSupported (from the system property
 * {@value #SUPPORTED}, off by default), RealNameSystemEnabled (off until its action), the settable
 * RealNameSystemUID (which makes RealNameSystemHasWrittenUID true)
 * and BindingState ({state, phone number}, INITIAL at first). The property {@value #SERIAL} gives
 * the flight controller another serial number.
 */
public class SimulatedRealName {

    public static final String SUPPORTED = "simulator.realName";
    public static final String SERIAL = "simulator.serialNumber";

    private final SimulatedFlightController fc;
    private final boolean supported;
    private int lostUidWrites;

    SimulatedRealName(SimulatedFlightController fc) {
        this.fc = fc;
        this.supported = Boolean.getBoolean(SUPPORTED);
    }

    void putValues() {
        String serialNumber = System.getProperty(SERIAL);
        if (serialNumber != null) {
            fc.values.put("SerialNumber", serialNumber);
        }
        fc.values.put("RealNameSupported", supported);
        if (supported) {
            fc.values.put("RealNameSystemEnabled", false);
            fc.values.put("RealNameSystemHasWrittenUID", false);
            fc.values.put("BindingState", new Object[]{AircraftBindingState.INITIAL, ""});
        }
    }

    /**
     * The next UID writes, as many as given, get no answer in time: the SDK sees a timeout.
     */
    public void loseUidWrites(int count) {
        synchronized (fc) {
            lostUidWrites = count;
        }
    }

    /**
     * Answers a write of a real-name key; false when the key is not one.
     */
    boolean setValue(String name, Object value, DJISetCallback callback) {
        switch (name) {
            case "RealNameSystemUID":
                if (!supported) {
                    callback.onFails(DJIError.COMMON_UNSUPPORTED);
                } else if (lostUidWrites > 0) {
                    lostUidWrites--;
                    callback.onFails(DJIError.COMMON_TIMEOUT);
                } else if (!(value instanceof String) || ((String) value).isEmpty()) {
                    callback.onFails(DJIError.COMMON_PARAM_INVALID);
                } else {
                    fc.values.put(name, value);
                    callback.onSuccess();
                    fc.report("RealNameSystemHasWrittenUID", true);
                }
                return true;
            case "BindingState":
                if (!supported) {
                    callback.onFails(DJIError.COMMON_UNSUPPORTED);
                } else if (!(value instanceof Object[]) || ((Object[]) value).length < 2
                        || !(((Object[]) value)[0] instanceof AircraftBindingState)) {
                    callback.onFails(DJIError.COMMON_PARAM_INVALID);
                } else {
                    fc.values.put(name, value);
                    callback.onSuccess();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Runs the real-name action; false when the key is not its own.
     */
    boolean performAction(String name, DJIActionCallback callback) {
        if (!"RealNameSystemEnabled".equals(name)) {
            return false;
        }
        if (!supported) {
            callback.onFails(DJIError.COMMON_UNSUPPORTED);
        } else {
            fc.report("RealNameSystemEnabled", true);
            callback.onSuccess();
        }
        return true;
    }
}

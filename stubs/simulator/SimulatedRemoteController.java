// Part of the aircraft stand-in (see SimulatedAircraft): stands in for the remote controller, a
// device, with its settings, pairing, master-slave link, sticks, buttons, GPS and battery.
package simulator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dji.common.error.DJIError;
import dji.common.remotecontroller.AircraftMapping;
import dji.common.remotecontroller.AircraftMappingStyle;
import dji.common.remotecontroller.AuthorizationInfo;
import dji.common.remotecontroller.ChargeMobileMode;
import dji.common.remotecontroller.ConnectToMasterResult;
import dji.common.remotecontroller.Credentials;
import dji.common.remotecontroller.CustomButtonTags;
import dji.common.remotecontroller.GimbalAxis;
import dji.common.remotecontroller.GimbalControlSpeedCoefficient;
import dji.common.remotecontroller.GimbalMapping;
import dji.common.remotecontroller.GimbalMappingStyle;
import dji.common.remotecontroller.Information;
import dji.common.remotecontroller.PairingState;
import dji.common.remotecontroller.RCMode;
import dji.common.remotecontroller.RequestGimbalControlResult;
import dji.common.remotecontroller.ResponseForGimbalControl;
import dji.midware.component.DJIComponentManager.RcComponentType;
import dji.midware.data.model.P3.DataRcGetPushBatteryInfo;
import dji.midware.data.model.P3.DataRcGetPushGimbalControlRequest;
import dji.midware.data.model.P3.DataRcGetPushGpsInfo;
import dji.midware.data.model.P3.DataRcGetPushParams;
import dji.midware.data.model.P3.DataWifiGetPushMasterSlaveStatus;
import dji.midware.util.SenderIdUtil;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJIGetCallback;
import dji.sdksharedlib.listener.DJISetCallback;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

/**
 * The simulated remote controller of a kind. It keeps its settings (name, password, mappings,
 * mode, ...), pairs with the aircraft, and on the master-slave kinds (Inspire2, Cendence) serves as
 * master or slave among the controllers around it ({@link #addMaster}). It pushes its sticks and
 * buttons, GPS, charge and master-slave state whenever they change.
 */
public class SimulatedRemoteController extends SimulatedPart {

    /** A master controller switched on nearby. */
    private static class Master {
        final int id;
        final String name;
        final String password;
        final String authCode;

        Master(int id, String name, String password, String authCode) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.authCode = authCode;
        }
    }

    private static final Map<String, Class<?>> SETTINGS = new HashMap<>();
    private static final List<String> MASTER_SLAVE_KEYS = Arrays.asList("Mode", "SetMasterAuthCode",
            "GimbalMappingStyle", "CustomGimbalMapping", "GimbalControlSpeedCoefficient", "connectToMaster",
            "connectToMasterWithID", "ConnectedMasterCredentials", "AvailableMasters", "MasterList", "StartSearchMaster",
            "StopMasterSearching", "MasterSearchingState", "SlaveList", "RequestGimbalControl",
            "ResponseToRequestForGimbalControl");

    static {
        SETTINGS.put("Name", String.class);
        SETTINGS.put("Password", String.class);
        SETTINGS.put("AircraftMappingStyle", AircraftMappingStyle.class);
        SETTINGS.put("AircraftCustomMapping", AircraftMapping.class);
        SETTINGS.put("LeftWheelGimbalControlAxis", GimbalAxis.class);
        SETTINGS.put("CustomButtonTags", CustomButtonTags.class);
        SETTINGS.put("ChargeMobileMode", ChargeMobileMode.class);
        SETTINGS.put("Mode", RCMode.class);
        SETTINGS.put("SetMasterAuthCode", String.class);
        SETTINGS.put("GimbalMappingStyle", GimbalMappingStyle.class);
        SETTINGS.put("CustomGimbalMapping", GimbalMapping.class);
        SETTINGS.put("GimbalControlSpeedCoefficient", GimbalControlSpeedCoefficient.class);
    }

    private final boolean masterSlave;
    private final String id;
    private final List<Master> masters = new ArrayList<>();
    private Master connectedMaster;
    private final Map<String, Object> sticksAndButtons = new HashMap<>();
    private double latitude = 22.5431;
    private double longitude = 113.9502;
    private int satelliteCount = 12;
    private int chargeInmAh = 4800;
    private int chargeInPercent = 80;

    public SimulatedRemoteController(SimulatedAircraft aircraft, RcComponentType type) {
        super(aircraft, "RemoteController", 0);
        this.masterSlave = type == RcComponentType.Inspire2 || type == RcComponentType.Cendence;
        this.id = String.valueOf(100000 + type.ordinal());
        values.put("Name", "RC_" + type.name());
        values.put("Password", "1234");
        values.put("AircraftMappingStyle", AircraftMappingStyle.STYLE_2);
        values.put("LeftWheelGimbalControlAxis", GimbalAxis.PITCH);
        values.put("CustomButtonTags", new CustomButtonTags((short) 0, (short) 0));
        values.put("ChargeMobileMode", ChargeMobileMode.NEVER);
        values.put("PairingState", PairingState.PAIRED);
        values.put("IsMasterSlaveModeSupported", masterSlave);
        values.put("IsMasterSlaveModeV2Supported", masterSlave);
        values.put("IsFocusControllerSupported", type == RcComponentType.Inspire2);
        if (masterSlave) {
            values.put("Mode", RCMode.NORMAL);
            values.put("GimbalMappingStyle", GimbalMappingStyle.DEFAULT);
            values.put("GimbalControlSpeedCoefficient", new GimbalControlSpeedCoefficient(50, 50, 50));
            values.put("MasterSearchingState", false);
            values.put("SlaveList", new Information[0]);
        }
        for (String name : new String[]{"aileron", "elevator", "throttle", "rudder"}) {
            sticksAndButtons.put(name, 1024);
        }
    }

    /** A master controller switched on nearby, which this one (as slave) can find and join. */
    public void addMaster(final int masterId, final String name, final String password, final String authCode) {
        aircraft.run(new Runnable() {
            @Override
            public void run() {
                masters.add(new Master(masterId, name, password, authCode));
            }
        });
    }

    /** Moves the sticks (each centred on 1024) and pushes them. */
    public void moveSticks(int leftHorizontal, int leftVertical, int rightHorizontal, int rightVertical) {
        setControls("rudder", leftHorizontal, "throttle", leftVertical, "aileron", rightHorizontal, "elevator", rightVertical);
    }

    /**
     * Sets wheels, switches or buttons by the names of DataRcGetPushParams ("goHome", "record",
     * "shutter", "playback", "custom1", "custom2", "mode", "footStool", "gyroValue", "wheelOffset",
     * "wheelClick", "fiveDHorizontal", "fiveDVertical", "fiveDPress") and pushes them.
     */
    public void setControls(final Object... namesAndValues) {
        aircraft.run(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                    sticksAndButtons.put((String) namesAndValues[i], namesAndValues[i + 1]);
                }
                pushControls();
            }
        });
    }

    /** Carries the controller elsewhere; its GPS reports the new position. */
    public void moveTo(final double latitude, final double longitude, final int satelliteCount) {
        aircraft.run(new Runnable() {
            @Override
            public void run() {
                SimulatedRemoteController.this.latitude = latitude;
                SimulatedRemoteController.this.longitude = longitude;
                SimulatedRemoteController.this.satelliteCount = satelliteCount;
                pushGps();
            }
        });
    }

    /** The battery drains or charges to a level. */
    public void setCharge(final int inmAh, final int inPercent) {
        aircraft.run(new Runnable() {
            @Override
            public void run() {
                chargeInmAh = inmAh;
                chargeInPercent = inPercent;
                pushCharge();
            }
        });
    }

    /** A slave connected to this master asks for gimbal control. */
    public void requestGimbalControlFromSlave(final int slaveId, final String slaveName) {
        aircraft.run(new Runnable() {
            @Override
            public void run() {
                if (masterSlave && values.get("Mode") == RCMode.MASTER) {
                    DataRcGetPushGimbalControlRequest.getInstance().push(sender(), "requesterId", slaveId, "requesterName", slaveName);
                }
            }
        });
    }

    private int sender() {
        return SenderIdUtil.getSenderId(index);
    }

    private void pushControls() {
        Object[] namesAndValues = new Object[sticksAndButtons.size() * 2];
        int i = 0;
        for (Map.Entry<String, Object> entry : sticksAndButtons.entrySet()) {
            namesAndValues[i++] = entry.getKey();
            namesAndValues[i++] = entry.getValue();
        }
        DataRcGetPushParams.getInstance().push(sender(), namesAndValues);
    }

    private void pushGps() {
        // Accuracy here depends only on the satellite count: six or more gives 2.5 and a valid
        // fix, fewer gives 50 and an invalid one. A real controller reports what its GPS receiver
        // measures.
        DataRcGetPushGpsInfo.getInstance().push(sender(), "latitude", latitude, "longitude", longitude,
                "satelliteCount", satelliteCount, "accuracy", satelliteCount >= 6 ? 2.5f : 50f, "valid", satelliteCount >= 6);
    }

    private void pushCharge() {
        DataRcGetPushBatteryInfo.getInstance().push(sender(), "remainEnergy", chargeInmAh, "remainPercent", chargeInPercent);
    }

    private void pushMasterSlaveState() {
        RCMode mode = (RCMode) values.get("Mode");
        boolean slave = mode == RCMode.SLAVE && connectedMaster != null;
        String authCode = mode == RCMode.MASTER ? (String) values.get("SetMasterAuthCode") : slave ? connectedMaster.authCode : null;
        // A joined slave always reports the same link figures: frequency point 5, send and receive
        // rates of 50, and RSSI -48. Every other state reports zeros. A real radio link reports
        // values that change with conditions.
        DataWifiGetPushMasterSlaveStatus.getInstance().push(sender(),
                "masterId", slave ? String.valueOf(connectedMaster.id) : mode == RCMode.MASTER ? id : "",
                "slaveId", slave ? id : "",
                "authCode", authCode == null ? "" : authCode,
                "connectState", slave ? "on" : "off",
                "freqPoint", slave ? 5 : 0,
                "sendFreq", slave ? 50 : 0,
                "recvFreq", slave ? 50 : 0,
                "rssi", slave ? -48 : 0,
                "statusMode", mode.value());
    }

    @Override
    public void reportAll() {
        super.reportAll();
        pushControls();
        pushGps();
        pushCharge();
        if (masterSlave) {
            pushMasterSlaveState();
        }
    }

    private boolean supported(String paramKey) {
        return masterSlave || !MASTER_SLAVE_KEYS.contains(paramKey);
    }

    @Override
    public void getValue(DJISDKCacheKey key, DJIGetCallback callback) {
        String paramKey = key.getParamKey();
        if (!supported(paramKey)) {
            callback.onFails(DJIError.COMMON_UNSUPPORTED);
        } else if ("MasterList".equals(paramKey)) {
            // Only a slave looks for masters; otherwise the controller answers an empty reply.
            if (values.get("Mode") != RCMode.SLAVE) {
                callback.onSuccess(new DJISDKCacheParamValue(null));
                return;
            }
            String[] ids = new String[masters.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = String.valueOf(masters.get(i).id);
            }
            callback.onSuccess(new DJISDKCacheParamValue(ids));
        } else if ("GetMasterAuthCode".equals(paramKey)) {
            Object code = values.get("SetMasterAuthCode");
            if (code != null) {
                callback.onSuccess(new DJISDKCacheParamValue(code));
            } else {
                callback.onFails(DJIError.COMMON_EXECUTION_FAILED);
            }
        } else {
            super.getValue(key, callback);
        }
    }

    @Override
    public void setValue(DJISDKCacheKey key, Object value, DJISetCallback callback) {
        String paramKey = key.getParamKey();
        Class<?> type = SETTINGS.get(paramKey);
        if (type == null || !supported(paramKey)) {
            callback.onFails(DJIError.COMMON_UNSUPPORTED);
            return;
        }
        if (!type.isInstance(value) || value == RCMode.UNKNOWN) {
            callback.onFails(DJIError.COMMON_PARAM_INVALID);
            return;
        }
        if ("SetMasterAuthCode".equals(paramKey) && values.get("Mode") != RCMode.MASTER) {
            callback.onFails(DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        if ("Mode".equals(paramKey) && value != values.get("Mode")) {
            // Changing role leaves the master it was joined to.
            connectedMaster = null;
            if (values.remove("ConnectedMasterCredentials") != null && aircraft.isConnected()) {
                DJISDKCache.getInstance().store(key("ConnectedMasterCredentials"), null);
            }
        }
        values.put(paramKey, value);
        callback.onSuccess();
        if ("Mode".equals(paramKey) || "SetMasterAuthCode".equals(paramKey)) {
            pushMasterSlaveState();
        }
    }

    @Override
    public void performAction(DJISDKCacheKey key, DJIActionCallback callback, Object... args) {
        String paramKey = key.getParamKey();
        Object arg = args != null && args.length > 0 ? args[0] : null;
        if (!supported(paramKey)) {
            callback.onFails(DJIError.COMMON_UNSUPPORTED);
            return;
        }
        switch (paramKey) {
            case "StartPairing":
                report("PairingState", PairingState.PAIRING);
                callback.onSuccess();
                // The aircraft answers the pairing a moment later.
                aircraft.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (values.get("PairingState") == PairingState.PAIRING) {
                            report("PairingState", PairingState.PAIRED);
                        }
                    }
                }, 500);
                return;
            case "StopPairing":
                if (values.get("PairingState") == PairingState.PAIRING) {
                    report("PairingState", PairingState.UNPAIRED);
                }
                callback.onSuccess();
                return;
            case "connectToMasterWithID":
                connectWithAuthCode(arg, callback);
                return;
            case "connectToMaster":
                connectWithCredentials(arg, callback);
                return;
            case "StartSearchMaster":
                if (values.get("Mode") != RCMode.SLAVE) {
                    callback.onFails(DJIError.COMMON_EXECUTION_FAILED);
                    return;
                }
                report("MasterSearchingState", true);
                callback.onSuccess();
                aircraft.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (Boolean.TRUE.equals(values.get("MasterSearchingState"))) {
                            Information[] found = new Information[masters.size()];
                            for (int i = 0; i < found.length; i++) {
                                Master m = masters.get(i);
                                found[i] = new Information(m.id, m.name, null, 90);
                            }
                            report("AvailableMasters", found);
                        }
                    }
                }, 300);
                return;
            case "StopMasterSearching":
                report("MasterSearchingState", false);
                callback.onSuccess();
                return;
            case "RequestGimbalControl":
                if (values.get("Mode") != RCMode.SLAVE || connectedMaster == null) {
                    callback.onFails(DJIError.COMMON_EXECUTION_FAILED);
                    return;
                }
                // The simulated master grants control to the slave joined to it.
                report("RequestGimbalControl", RequestGimbalControlResult.AGREE);
                callback.onSuccess();
                return;
            case "ResponseToRequestForGimbalControl":
                if (!(arg instanceof ResponseForGimbalControl) || values.get("Mode") != RCMode.MASTER) {
                    callback.onFails(DJIError.COMMON_EXECUTION_FAILED);
                    return;
                }
                callback.onSuccess();
                return;
            default:
                callback.onFails(DJIError.COMMON_UNSUPPORTED);
        }
    }

    private Master findMaster(String masterId) {
        for (Master m : masters) {
            if (String.valueOf(m.id).equals(masterId)) {
                return m;
            }
        }
        return null;
    }

    private void connectWithAuthCode(Object arg, DJIActionCallback callback) {
        if (!(arg instanceof AuthorizationInfo)) {
            callback.onFails(DJIError.COMMON_PARAM_INVALID);
            return;
        }
        AuthorizationInfo info = (AuthorizationInfo) arg;
        Master master = findMaster(info.getMasterId());
        if (values.get("Mode") != RCMode.SLAVE || master == null || !master.authCode.equals(info.getAuthorizationCode())) {
            callback.onFails(DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        join(master);
        callback.onSuccess();
    }

    private void connectWithCredentials(Object arg, DJIActionCallback callback) {
        if (!(arg instanceof Credentials)) {
            callback.onFails(DJIError.COMMON_PARAM_INVALID);
            return;
        }
        if (values.get("Mode") != RCMode.SLAVE) {
            callback.onFails(DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        Credentials credentials = (Credentials) arg;
        Master master = findMaster(String.valueOf(credentials.getID()));
        ConnectToMasterResult result;
        if (master == null) {
            result = ConnectToMasterResult.TIMEOUT;
        } else if (!master.password.equals(credentials.getPassword())) {
            result = ConnectToMasterResult.PASSWORD_ERROR;
        } else {
            result = ConnectToMasterResult.ACCEPTED;
            join(master);
        }
        report("connectToMaster", result);
        callback.onSuccess();
    }

    private void join(Master master) {
        connectedMaster = master;
        report("ConnectedMasterCredentials", new Credentials(master.id, master.name, master.password));
        pushMasterSlaveState();
    }
}

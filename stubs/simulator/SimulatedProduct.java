// Part of the aircraft stand-in (see SimulatedAircraft): the product as a whole, which reports its
// model, connection and firmware package, and keeps the aircraft's name.
package simulator;

import dji.common.product.Model;
import dji.midware.callback.DataCallback;
import dji.midware.component.DJIComponentManager.CameraComponentType;
import dji.midware.component.DJIComponentManager.PlatformType;
import dji.midware.data.manager.P3.DataBase;
import dji.midware.data.model.P3.DataFlycGetPlaneName;
import dji.midware.data.model.P3.DataFlycSetPlaneName;

/**
 * The product keys ModelName, Connection, IsOSMO and FirmwarePackageVersion (from the system property
 * {@value #FIRMWARE}), and the name that the two name commands set and read.
 */
public class SimulatedProduct extends SimulatedPart {

    public static final String FIRMWARE = "simulator.firmware";

    /**
     * The name starts as a fixed value and is kept only in memory, whereas a real aircraft keeps
     * the name it was given on board.
     */
    private volatile String name = "Aircraft";

    public SimulatedProduct(SimulatedAircraft aircraft) {
        super(aircraft, "Product", 0);
        values.put("ModelName", model(aircraft));
        values.put("Connection", true);
        values.put("IsOSMO", aircraft.getPlatformType() == PlatformType.OSMO || aircraft.getPlatformType() == PlatformType.OSMOMobile);
        // The firmware version is a fixed default unless the system property sets it, whereas a
        // real product reports the package installed on the aircraft.
        values.put("FirmwarePackageVersion", System.getProperty(FIRMWARE, "01.00.0100"));
    }

    private static Model model(SimulatedAircraft aircraft) {
        switch (aircraft.getPlatformType()) {
            case Inspire:
                return Model.INSPIRE_1;
            case Inspire2:
                return Model.INSPIRE_2;
            case M100:
                return Model.MATRICE_100;
            case M200:
                return Model.MATRICE_200;
            case M210:
                return Model.MATRICE_210;
            case M210RTK:
                return Model.MATRICE_210_RTK;
            case M600:
                return Model.MATRICE_600;
            case M600Pro:
                return Model.MATRICE_600_PRO;
            case P3c:
                return Model.PHANTOM_3_STANDARD;
            case P3s:
                return Model.PHANTOM_3_ADVANCED;
            case P3x:
                return Model.PHANTOM_3_PROFESSIONAL;
            case P3w:
                return Model.PHANTOM_3_4K;
            case P4:
                return Model.PHANTOM_4;
            case P4P:
                return Model.PHANTOM_4_PRO;
            case P4A:
                return Model.PHANTOM_4_ADVANCED;
            case FoldingDrone:
                return Model.MAVIC_PRO;
            case Spark:
                return Model.Spark;
            case OSMOMobile:
                return Model.OSMO_MOBILE;
            case OSMO: {
                // The handheld's model follows the camera on it.
                CameraComponentType camera = aircraft.getCameraType(0);
                return camera == CameraComponentType.Z3 ? Model.OSMO_PLUS
                        : camera == CameraComponentType.X5 ? Model.OSMO_PRO
                        : camera == CameraComponentType.X5R ? Model.OSMO_RAW : Model.OSMO;
            }
            default:
                return Model.UNKNOWN_AIRCRAFT;
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean handle(DataBase command, DataCallback callback) {
        if (command instanceof DataFlycSetPlaneName) {
            name = ((DataFlycSetPlaneName) command).getName();
            callback.onSuccess(command);
            return true;
        }
        if (command instanceof DataFlycGetPlaneName) {
            ((DataFlycGetPlaneName) command).setName(name);
            callback.onSuccess(command);
            return true;
        }
        return false;
    }
}

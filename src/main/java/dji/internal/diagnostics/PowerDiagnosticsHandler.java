/*
 * Combines two pushes, the common push for voltage warnings and the smart-battery push for battery
 * faults. Each source counts only when it comes from the watched component. The handler refreshes
 * on either push, and it keeps its old diagnostics only when neither source counts.
 */
package dji.internal.diagnostics;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Set;

import dji.midware.data.model.P3.DataFlycGetPushSmartBattery;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.DJIDiagnostics;

/**
 * Power: low and seriously low battery voltage, and battery faults.
 */
public class PowerDiagnosticsHandler extends DiagnosticsBaseHandler {

    public static final int LOW_VOLTAGE = 1201;
    public static final int SERIOUS_LOW_VOLTAGE = 1202;
    public static final int BATTERY_ERROR = 1203;

    public PowerDiagnosticsHandler(DiagnosisUpdateListener listener) {
        super(listener);
    }

    /**
     * The battery's pushes are read here too.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataFlycGetPushSmartBattery push) {
        // The base class already refreshes on common pushes; this adds the battery's pushes, so a
        // battery fault shows without waiting for the next common push.
        refresh();
    }

    @Override
    protected boolean diagnose(Set<DJIDiagnostics> found) {
        DataOsdGetPushCommon osd = DataOsdGetPushCommon.getInstance();
        DataFlycGetPushSmartBattery battery = DataFlycGetPushSmartBattery.getInstance();
        boolean osdWatched = isFromWatched(osd);
        boolean batteryWatched = isFromWatched(battery);
        // Warning 1 gives LOW_VOLTAGE; 2 and above, say 3, give SERIOUS_LOW_VOLTAGE instead; 0
        // gives neither. At most one of the two is ever added.
        if (osdWatched && osd.getVoltageWarning() == 1) {
            found.add(diagnosis(LOW_VOLTAGE, "Battery voltage is low", "Return home and land soon"));
        } else if (osdWatched && osd.getVoltageWarning() >= 2) {
            found.add(diagnosis(SERIOUS_LOW_VOLTAGE, "Battery voltage is seriously low", "Land at once"));
        }
        // Any non-zero error status counts as a fault.
        if (batteryWatched && battery.getErrorStatus() != 0) {
            found.add(diagnosis(BATTERY_ERROR, "Battery fault", "Land and replace the battery"));
        }
        // If only one source counts, that source's diagnostics alone make up the new set, and the
        // other's earlier ones drop out of it.
        return osdWatched || batteryWatched;
    }
}

/*
 * Holds one reading of two numbers, and Callback is the interface that receives each reading,
 * never null by its annotation.
 */
package dji.common.remotecontroller;

import android.support.annotation.NonNull;

/**
 * The charge left in the remote controller's battery.
 */
public class ChargeRemaining {

    public interface Callback {
        void onUpdate(@NonNull ChargeRemaining chargeRemaining);
    }

    /**
     * Both values are stored as given: nothing bounds either one or ties the mAh figure to the
     * percent.
     */
    private final int remainingChargeInmAh;
    private final int remainingChargeInPercent;

    public ChargeRemaining(int remainingChargeInmAh, int remainingChargeInPercent) {
        this.remainingChargeInmAh = remainingChargeInmAh;
        this.remainingChargeInPercent = remainingChargeInPercent;
    }

    public int getRemainingChargeInmAh() {
        return remainingChargeInmAh;
    }

    public int getRemainingChargeInPercent() {
        return remainingChargeInPercent;
    }
}

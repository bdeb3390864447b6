/*
 * Wraps an UnlockLicense and reads most properties straight from it on each call, so they follow
 * the licence object. The enabled flag is the exception: it is copied from the licence at
 * construction and afterwards changes only when setEnabled() succeeds. setEnabled() sends the
 * request through the whitelist manager's singleton and passes the result to the caller's
 * callback.
 */
package dji.common.flightcontroller.flyzone;

import dji.common.DJIFlyForbidError;
import dji.common.error.DJIError;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.internal.logics.whitelist.DJIWhiteListManager;
import dji.internal.logics.whitelist.licenses.UnlockLicense;
import dji.pilot.flyunlimit.callback.LicenseCallbacks;

/**
 * A circle that a licence of the aircraft unlocks, when the licence is enabled. At most one is
 * enabled at a time.
 */
public class IndividualUnlockZone {
    private final UnlockLicense license;
    /**
     * Volatile so that a value written in the result callback is seen by threads that later call
     * isEnabled().
     */
    private volatile boolean enabled;

    public IndividualUnlockZone(UnlockLicense license) {
        this.license = license;
        this.enabled = license.isEnabled();
    }

    /** The licence's index on the aircraft. */
    public int getID() {
        return license.getId();
    }

    public String getName() {
        return license.getName();
    }

    public LocationCoordinate2D getCenter() {
        // Builds a new coordinate on each call from the licence's latitude and longitude.
        return new LocationCoordinate2D(license.getLatitude(), license.getLongitude());
    }

    /** Metres. */
    public int getRadius() {
        return license.getRadius();
    }

    /** Milliseconds. */
    public long getStartTime() {
        return license.getStartTime();
    }

    public long getEndTime() {
        return license.getEndTime();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enables the licence on the aircraft (which disables the aircraft's other licences) or
     * disables it.
     */
    public void setEnabled(final boolean enabled, final CommonCallbacks.CompletionCallback callback) {
        DJIWhiteListManager.getInstance().setLicenseEnabled(license.getId(), enabled, new LicenseCallbacks.ResultCallback() {
            @Override
            public void onResult(DJIFlyForbidError error) {
                // Only a null error counts as success. On failure the local flag keeps its
                // previous value, but the callback still runs, with the error converted by
                // DJIError.getDJIError.
                if (error == null) {
                    IndividualUnlockZone.this.enabled = enabled;
                }
                CallbackUtils.onResult(callback, DJIError.getDJIError(error));
            }
        });
    }
}

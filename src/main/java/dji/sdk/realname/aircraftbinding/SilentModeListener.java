/*
 * Reacts to silent-mode feature-flag updates for AircraftBinding; it ignores the flag key and acts
 * only when the value differs from the stored one, then reruns syncCache so silent mode can turn
 * an unbound state into NOT_REQUIRED.
 */
package dji.sdk.realname.aircraftbinding;

import dji.internal.logics.FeatureFlagLogic;

final class SilentModeListener implements FeatureFlagLogic.FeatureFlagListner {

    private final AircraftBinding manager;

    private SilentModeListener(AircraftBinding manager) {
        this.manager = manager;
    }

    @Override
    public void OnUpdate(String key, boolean value) {
        final boolean silentMode = value;
        if (manager.silentMode != silentMode) {
            manager.silentMode = silentMode;
            manager.syncCache();
        }
    }

    public static FeatureFlagLogic.FeatureFlagListner create(AircraftBinding manager) {
        return new SilentModeListener(manager);
    }
}

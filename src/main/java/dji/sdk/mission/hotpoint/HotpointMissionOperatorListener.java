/*
 * Declares the callbacks for a hotpoint mission: its start, each progress event, which is never
 * null, and its finish, whose error may be null.
 */
package dji.sdk.mission.hotpoint;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.common.mission.hotpoint.HotpointMissionEvent;

/**
 * Told how a hotpoint mission goes.
 */
public interface HotpointMissionOperatorListener {
    void onExecutionUpdate(@NonNull HotpointMissionEvent event);

    void onExecutionStart();

    void onExecutionFinish(@Nullable DJIError error);
}

/*
 * Runs hotpoint missions on top of NavigationMissionController. Start, pause, resume and stop pass
 * through their temporary states until a push confirms them. Angular velocity, radius and heading
 * reset are sends that leave the state alone. fetchExecutingMission reads the running mission back
 * into a caller's object. Each hotpoint status push maps to ready, paused or executing for
 * onPushedState, and the statuses are posted as this package's MissionStateEvent.
 */
package dji.internal.state.machine.hotpoint;

import dji.common.bus.MissionEventBus;
import dji.common.mission.hotpoint.HotpointExecutionData;
import dji.common.mission.hotpoint.HotpointMission;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.common.error.DJIError;
import dji.internal.state.machine.MissionStatus;
import dji.internal.state.machine.NavigationMissionController;
import dji.midware.data.model.P3.DataFlycGetHotpointMission;
import dji.midware.data.model.P3.DataFlycGetPushHotpointStatus;
import dji.midware.data.model.P3.DataFlycPauseHotpoint;
import dji.midware.data.model.P3.DataFlycResetHotpointHeading;
import dji.midware.data.model.P3.DataFlycSetHotpointParams;
import dji.midware.data.model.P3.DataFlycStartHotpoint;
import dji.midware.data.model.P3.DataFlycStopHotpoint;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Drives a hotpoint mission on the aircraft and posts each of its states on MissionEventBus.
 */
public class MissionStateMachine extends NavigationMissionController {

    public void startMission(HotpointMission mission, CommonCallbacks.CompletionCallback callback) {
        // Only READY_TO_EXECUTE allows STARTING, so starting while another run is active fails at
        // once with COMMON_PARAM_ILLEGAL.
        sendThroughState(STARTING, EXECUTING, new DataFlycStartHotpoint()
                .setHotpoint(mission.getHotpoint().getLatitude(), mission.getHotpoint().getLongitude(), mission.getAltitude())
                .setOrbit(mission.getRadius(), mission.getAngularVelocity(), mission.isClockwise())
                .setStartPoint(mission.getStartPoint()).setHeading(mission.getHeading()), callback);
    }

    public void pause(CommonCallbacks.CompletionCallback callback) {
        // Pause and resume are one command with opposite flags. The table allows PAUSING only from
        // EXECUTING and RESUMING only from EXECUTION_PAUSED, so pausing twice fails on the second
        // call without sending anything.
        sendThroughState(PAUSING, EXECUTION_PAUSED, new DataFlycPauseHotpoint().setPause(true), callback);
    }

    public void resume(CommonCallbacks.CompletionCallback callback) {
        sendThroughState(RESUMING, EXECUTING, new DataFlycPauseHotpoint().setPause(false), callback);
    }

    public void stop(CommonCallbacks.CompletionCallback callback) {
        // Allowed from EXECUTING or EXECUTION_PAUSED; the mission counts as stopped when a push
        // shows it ready.
        sendThroughState(STOPPING, READY_TO_EXECUTE, new DataFlycStopHotpoint(), callback);
    }

    public void setAngularVelocity(float angularVelocity, CommonCallbacks.CompletionCallback callback) {
        // These sends check no state and report only the command's error code.
        send(new DataFlycSetHotpointParams().setAngularVelocity(angularVelocity), callback);
    }

    public void setRadius(float radius, CommonCallbacks.CompletionCallback callback) {
        send(new DataFlycSetHotpointParams().setRadius(radius), callback);
    }

    public void resetHeading(CommonCallbacks.CompletionCallback callback) {
        send(new DataFlycResetHotpointHeading(), callback);
    }

    /**
     * Fills the mission with the one the aircraft executes.
     */
    public void fetchExecutingMission(final HotpointMission mission, final CommonCallbacks.CompletionCallback callback) {
        // The same command instance is read in the callback, because its answer fields hold the
        // mission that the aircraft reports.
        final DataFlycGetHotpointMission command = new DataFlycGetHotpointMission();
        send(command, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError error) {
                if (error == null) {
                    // On success the caller's mission is reset from a new mission built out of the
                    // answer; on an error it is left as it was and the error is passed on.
                    mission.resetMissionWithData(new HotpointMission(
                            new LocationCoordinate2D(command.getLatitude(), command.getLongitude()),
                            command.getAltitude(), command.getRadius(), command.getAngularVelocity(),
                            command.isClockwise(), command.getStartPoint(), command.getHeading()));
                    CallbackUtils.onSuccess(callback);
                } else {
                    CallbackUtils.onFailure(callback, error);
                }
            }
        });
    }

    @Override
    protected void handleStatus(MissionStatus status) {
        MissionEventBus.getInstance().post(new MissionStateEvent(status));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataFlycGetPushHotpointStatus push) {
        // Not running means READY_TO_EXECUTE whatever the paused flag says; running and paused
        // gives EXECUTION_PAUSED, and running alone gives EXECUTING. The current radius becomes
        // the progress payload.
        onPushedState(!push.isRunning() ? READY_TO_EXECUTE : push.isPaused() ? EXECUTION_PAUSED : EXECUTING,
                new HotpointExecutionData(push.getCurrentRadius()));
    }
}

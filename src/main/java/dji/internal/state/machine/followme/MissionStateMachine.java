/*
 * Runs Follow Me on top of NavigationMissionController. Start and stop pass through STARTING and
 * STOPPING until a push confirms them, while updating the target is a send that leaves the state
 * alone. Each Follow Me status push becomes EXECUTING or READY_TO_EXECUTE for onPushedState, and
 * the resulting statuses go out through handleStatus as this package's MissionStateEvent.
 */
package dji.internal.state.machine.followme;

import dji.common.bus.MissionEventBus;
import dji.common.mission.followme.FollowMeExecutionData;
import dji.common.mission.followme.FollowMeMission;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.internal.state.machine.MissionStatus;
import dji.internal.state.machine.NavigationMissionController;
import dji.midware.data.model.P3.DataFlycGetPushFollowMeStatus;
import dji.midware.data.model.P3.DataFlycStartFollowMe;
import dji.midware.data.model.P3.DataFlycStopFollowMe;
import dji.midware.data.model.P3.DataFlycUpdateFollowMeTarget;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Drives a Follow Me mission on the aircraft and posts each of its states on MissionEventBus.
 */
public class MissionStateMachine extends NavigationMissionController {

    public void startMission(FollowMeMission mission, CommonCallbacks.CompletionCallback callback) {
        // Heading, position and altitude are read from the mission when the command is built, so
        // later changes to the mission object do not reach this start.
        sendThroughState(STARTING, EXECUTING, new DataFlycStartFollowMe().setHeading(mission.getHeading())
                .setLatitude(mission.getLatitude()).setLongitude(mission.getLongitude())
                .setAltitude(mission.getAltitude()), callback);
    }

    public void stopMission(CommonCallbacks.CompletionCallback callback) {
        // The push knows only running or not, so this mission never reaches the paused states.
        sendThroughState(STOPPING, READY_TO_EXECUTE, new DataFlycStopFollowMe(), callback);
    }

    public void updateFollowingTarget(LocationCoordinate2D target, CommonCallbacks.CompletionCallback callback) {
        // Can be called in any state, since send checks no state; only the command's result
        // answers the callback.
        send(new DataFlycUpdateFollowMeTarget().setTarget(target.getLatitude(), target.getLongitude()), callback);
    }

    @Override
    protected void handleStatus(MissionStatus status) {
        MissionEventBus.getInstance().post(new MissionStateEvent(status));
    }

    /**
     * The base constructor registers this object, and EventBus delivers each push on a background
     * thread; the horizontal distance becomes the progress payload.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataFlycGetPushFollowMeStatus push) {
        onPushedState(push.isRunning() ? EXECUTING : READY_TO_EXECUTE,
                new FollowMeExecutionData(push.getHorizontalDistance()));
    }
}

/*
 * Exposes Follow Me control on top of an internal mission state machine and fans its state events
 * out to registered listeners. startMission validates the mission; when the machine is not ready,
 * it checks cached product values and runs an asynchronous prepare step before starting. Stop and
 * target updates are forwarded to the same machine. Each listener gets its own event bus
 * subscription observed on the RxJava computation scheduler, and notifyListener turns each
 * internal event into at most one listener callback posted through CallbackDispatcher. The
 * listener map and the last target are touched from several threads, hence the concurrent map and
 * the volatile field.
 */
package dji.sdk.mission.followme;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.bus.MissionEventBus;
import dji.common.error.DJIError;
import dji.common.mission.MissionEvent;
import dji.common.mission.StateHelper;
import dji.common.mission.followme.FollowMeExecutionData;
import dji.common.mission.followme.FollowMeMission;
import dji.common.mission.followme.FollowMeMissionEvent;
import dji.common.mission.followme.FollowMeMissionState;
import dji.common.model.LocationCoordinate2D;
import dji.common.product.Model;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.internal.analytics.mission.MissionAnalytics;
import dji.internal.state.machine.followme.MissionStateEvent;
import dji.internal.state.machine.followme.MissionStateMachine;
import dji.midware.sockets.P3.SocketConnection;
import dji.sdksharedlib.dispatch.CallbackDispatcher;
import dji.sdksharedlib.extension.CacheHelper;
import rx.Subscription;
import rx.schedulers.Schedulers;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
FollowMeMissionOperator implements the public operational logic of Follow Me mission.

Lifecycle:
Instantiate:
    - State Machine is created
Listening to Events:
    - See {@link #addListener(FollowMeMissionOperatorListener)}
    - See {@link #notifyListener(FollowMeMissionOperatorListener, MissionStateEvent)}
Start the mission:
    - See {@link #startMission(FollowMeMission, CommonCallbacks.CompletionCallback)}
Update the following target:
    - See {@link #updateFollowingTarget(LocationCoordinate2D, CommonCallbacks.CompletionCallback)}
Stop the mission:
    - See {@link #stopMission(CommonCallbacks.CompletionCallback)}
Destroy the Listener:
    - See {@link #destroy()}
    - See {@link #removeAllListeners()}
Use Cases:
    - See {@link FollowMeMission}
 */
public class FollowMeMissionOperator {

    /**
     * Holds one event bus subscription per listener. removeListener and removeAllListeners
     * unsubscribe from this map, so a listener that is no longer in it receives nothing further.
     */
    private final Map<FollowMeMissionOperatorListener, Subscription> listenerToSubscriptionMap =
            new ConcurrentHashMap<>();
    /**
     * Holds the last target passed to updateFollowingTarget, even if the state machine later
     * reports failure for it. It is volatile because the setter and the getter may run on
     * different threads.
     */
    private volatile LocationCoordinate2D followingTarget;
    /**
     * Owns the mission state; every control call and getCurrentState go through it.
     */
    private MissionStateMachine stateMachine;

    public FollowMeMissionOperator() {
        stateMachine = new MissionStateMachine();
    }

    /**
     * Provide a method for topmost layer to destroy the instance.
     */
    public void destroy() {
        // The state machine is torn down before the subscriptions are removed, so listeners are
        // still registered while that teardown runs.
        this.stateMachine.destroy();
        removeAllListeners();
    }

    /**
     * Adds a listener to the Follow Me mission. Please use
     * {@link #removeListener(FollowMeMissionOperatorListener)} ()} to remove the
     * listener.
     * This method does nothing when a null {@code listener} is passed
     *
     * @param listener
     */
    public void addListener(@NonNull FollowMeMissionOperatorListener listener) {
        if (listener != null) {

            // The subscription starts receiving as soon as subscribe returns, before it is stored
            // in the map. Each event is handled on the computation scheduler rather than the
            // caller's thread and is then handed to notifyListener.
            final Subscription subscription =
                    MissionEventBus
                            .getInstance()
                            .serializedRegister(MissionStateEvent.class)
                            .observeOn(Schedulers.computation())
                            .subscribe(new rx.functions.Action1<MissionStateEvent>() {
                                @Override
                                public void call(MissionStateEvent stateEvent) {
                                    notifyListener(listener, stateEvent);
                                }
                            });
            // The subscription captures the listener, so the listener stays reachable until it is
            // removed. A listener added again keeps only its new subscription.
            removeListener(listener);
            listenerToSubscriptionMap.put(listener, subscription);
        }
    }


    /**
     * Removes the specified listener.
     *
     * @param listener
     */
    public void removeListener(@NonNull FollowMeMissionOperatorListener listener) {
        // An unknown or already removed listener yields null, so nothing is unsubscribed and the
        // call does nothing.
        final Subscription subscription =
                listenerToSubscriptionMap.remove(listener);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }


    /**
     * Removes all listeners.
     */
    public void removeAllListeners() {
        // Iterator.remove is supported on a ConcurrentHashMap entry set and does not throw during
        // iteration. Listeners added concurrently may or may not be visited by this loop.
        if (listenerToSubscriptionMap.size() > 0) {
            for (Iterator<Map.Entry<FollowMeMissionOperatorListener, Subscription>> iterator =
                 listenerToSubscriptionMap.entrySet().iterator();
                 iterator.hasNext(); ) {
                Map.Entry<FollowMeMissionOperatorListener, Subscription> entry = iterator.next();
                final Subscription subscription = entry.getValue();
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
                iterator.remove();
            }
        }
    }


    /**
     * Starts Follow Me Mission
     *
     * @param mission
     * @param callback
     */
    public void startMission(@NonNull final FollowMeMission mission,
                             @Nullable final CommonCallbacks.CompletionCallback callback) {
        // This is logged before validation, so a null or invalid mission is still recorded.
        MissionAnalytics.logStartFollowMeMission(mission);
        // Invalid input fails with COMMON_PARAM_INVALID before the state machine is touched;
        // isValidParameters holds the checks.
        if (null != mission && isValidParameters(mission)) {
            // Product prerequisites are checked and prepare is run only from NOT_READY. In any
            // other state the request goes straight to the state machine, which decides through
            // the callback whether it is allowed.
            if (stateMachine.getCurrentState().equals(FollowMeMissionState.NOT_READY)) {
                final DJIError djiError = checkPrerequisite();
                if (djiError != null) {
                    CallbackUtils.onFailure(callback, djiError);
                    return;
                }
                // prepare completes asynchronously. startMission is chained inside its callback,
                // so it runs only after preparation succeeds; a prepare error is passed to the
                // caller instead.
                stateMachine.prepare(new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null) {
                            CallbackUtils.onFailure(callback, djiError);
                            return;
                        }
                        stateMachine.startMission(mission, callback);
                    }
                });
            } else {
                stateMachine.startMission(mission, callback);
            }
        } else {
            CallbackUtils.onFailure(callback, DJIError.COMMON_PARAM_INVALID);
        }

    }


    /**
     * Stops Follow Me
     *
     * @param callback
     */
    public void stopMission(@Nullable final CommonCallbacks.CompletionCallback callback) {
        // Only an executing or paused mission can be stopped; any other state fails at once with
        // COMMON_PARAM_ILLEGAL.
        if (stateMachine.getCurrentState().equals(FollowMeMissionState.EXECUTING) ||
                stateMachine.getCurrentState().equals(FollowMeMissionState.EXECUTION_PAUSED)) {
            stateMachine.stopMission(callback);
        } else {
            CallbackUtils.onFailure(callback, DJIError.COMMON_PARAM_ILLEGAL);
        }
        // This runs for both branches, so rejected stop attempts are logged as well.
        MissionAnalytics.logStopFollowMeMission();
    }


    /**
     * Get current Follow Me state
     *
     * @return
     */
    @NonNull
    public FollowMeMissionState getCurrentState() {
        // StateHelper maps the internal state to the public enum.
        return StateHelper.convertToFollowMePublicState(this.stateMachine.getCurrentState());
    }


    /**
     * Updates coordinate of following target
     *
     * @param followingTarget
     * @param callback
     */
    public void updateFollowingTarget(@NonNull final LocationCoordinate2D followingTarget,
                                      @Nullable final CommonCallbacks.CompletionCallback callback) {
        // The target is stored before forwarding, so getFollowingTarget reflects the request
        // immediately, whatever the callback later reports.
        this.followingTarget = followingTarget;
        stateMachine.updateFollowingTarget(followingTarget, callback);
    }


    /**
     * Gets the following target coordinate.
     *
     * @return
     */
    @NonNull
    public LocationCoordinate2D getFollowingTarget() {
        // With no target set yet, this creates a placeholder with both coordinates at
        // Double.MIN_VALUE and keeps it. Repeated calls then return the same instance until
        // updateFollowingTarget replaces it.
        if (this.followingTarget == null) {
            followingTarget = new LocationCoordinate2D(Double.MIN_VALUE, Double.MIN_VALUE);
        }
        return followingTarget;
    }


    /**
     * Maps one internal state event to at most one listener callback, posted via
     * CallbackDispatcher rather than invoked on the computation thread. Finished and stopped
     * events go to onExecutionFinish with the event's error, and a started event goes to
     * onExecutionStart. Events carrying FollowMeExecutionData, or marked as progress updates,
     * become onExecutionUpdate; any other event is dropped.
     */
    private void notifyListener(@NonNull final FollowMeMissionOperatorListener listener,
                                @NonNull final MissionStateEvent stateEvent) {
        // Every event is logged, including events that trigger no callback.
        MissionAnalytics.logFollowMeStateEvent(stateEvent);
        final FollowMeMissionState fromState = StateHelper.convertToFollowMePublicState(stateEvent.getPreviousState());
        final FollowMeMissionState toState = StateHelper.convertToFollowMePublicState(stateEvent.getState());

        final Object data = stateEvent.getData();
        final DJIError djiError = stateEvent.getError();
        final MissionEvent missionEvent = stateEvent.getEvent();

        if (missionEvent != null &&
                (missionEvent.equals(MissionEvent.EXECUTION_FINISHED) ||
                        missionEvent.equals(MissionEvent.EXECUTION_STOPPED))) {
            CallbackDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    listener.onExecutionFinish(djiError);
                }
            }, false);
            return;
        } else if (missionEvent != null && missionEvent.equals(MissionEvent.EXECUTION_STARTED)) {
            CallbackDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    listener.onExecutionStart();
                }
            }, false);
            return;
        } else if (data instanceof FollowMeExecutionData ||
                (missionEvent != null && missionEvent.equals(MissionEvent.EXECUTION_PROGRESS_UPDATE))) {
            // A progress update without execution data still produces an update, just with no
            // distance set.
            final FollowMeMissionEvent.Builder builder = new FollowMeMissionEvent.Builder();
            builder.previousState(fromState);
            if (stateEvent.getData() != null && stateEvent.getData() instanceof FollowMeExecutionData) {
                builder.distanceToTarget(((FollowMeExecutionData) stateEvent.getData()).getHorizontalDistance());
            }
            // The update is posted only when the new state converts to a non-null public state;
            // otherwise it is dropped.
            if (toState != null) {
                builder.currentState(toState);
                CallbackDispatcher.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onExecutionUpdate(builder.build());
                    }
                }, false);
            }
        }
    }

    private boolean isValidParameters(FollowMeMission mission) {
        // A mission passes when its heading is set, its latitude and longitude pass
        // LocationCoordinate2D.isValid, and its altitude is not negative. For example, altitude 0
        // is accepted while -1 is rejected.
        if(mission.getHeading() == null || !LocationCoordinate2D.isValid(mission.getLatitude(), mission.getLongitude()) || mission.getAltitude() < 0.0F) {
            return false;
        }

        return true;
    }

    /**
     * Returns an unsupported error in three cases: the first cached flag is true, one cached model
     * is present while the socket connection reports connected, or another cached model is present
     * in any case. Otherwise it returns null, meaning the start may proceed. The model is compared
     * by identity against the cached value.
     */
    private DJIError checkPrerequisite() {
        if (CacheHelper.toBoolean(CacheHelper.getValue("IsOSMO"))) {
            return DJIError.COMMON_UNSUPPORTED;
        } else if (CacheHelper.getValue("ModelName") == Model.MAVIC_PRO && SocketConnection.getInstance().isConnected()) {
            return DJIError.COMMON_UNSUPPORTED;
        } else if (CacheHelper.getValue("ModelName") == Model.Spark) {
            return DJIError.COMMON_UNSUPPORTED;
        } else {
            return null;
        }
    }
}

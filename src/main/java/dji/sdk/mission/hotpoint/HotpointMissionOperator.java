/*
 * Exposes Hotpoint mission control on top of an internal state machine and forwards its state
 * events to registered listeners. startMission validates the mission; when the machine is not
 * ready, it checks cached product values and runs an asynchronous prepare before starting. Pause,
 * resume, stop and heading reset are forwarded without local checks. A locally held
 * HotpointMission follows the last started or recovered mission and takes a radius or angular
 * velocity change only after the state machine confirms it. setAngularVelocity reads that held
 * radius to enforce the limit from maxAngularVelocityForRadius. Listeners each get one event bus
 * subscription, and their callbacks are posted through CallbackDispatcher.
 */
package dji.sdk.mission.hotpoint;

import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.bus.MissionEventBus;
import dji.common.error.DJIError;
import dji.common.mission.MissionEvent;
import dji.common.mission.StateHelper;
import dji.common.mission.hotpoint.HotpointExecutionData;
import dji.common.mission.hotpoint.HotpointMission;
import dji.common.mission.hotpoint.HotpointMissionEvent;
import dji.common.mission.hotpoint.HotpointMissionState;
import dji.common.model.LocationCoordinate2D;
import dji.common.product.Model;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.internal.analytics.mission.MissionAnalytics;
import dji.internal.state.machine.hotpoint.MissionStateEvent;
import dji.internal.state.machine.hotpoint.MissionStateMachine;
import dji.midware.sockets.P3.SocketConnection;
import dji.sdksharedlib.dispatch.CallbackDispatcher;
import dji.sdksharedlib.extension.CacheHelper;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.store.DJISDKCacheParamValue;
import rx.Subscription;
import rx.schedulers.Schedulers;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
HotpointMissionOperator implements the public operational logic of Hotspot mission.

Lifecycle:
Instantiate:
    - State Machine is created
Listening to Events:
    - See {@link #addListener(HotpointMissionOperatorListener)}
    - See {@link #notifyListener(HotpointMissionOperatorListener, MissionStateEvent)}

Use Cases:
    - See {@link HotpointMission}
 */
public class HotpointMissionOperator {

    /**
     * Holds one event bus subscription per listener; removing a listener unsubscribes it and drops
     * the entry.
     */
    private final Map<HotpointMissionOperatorListener, Subscription> listenerToSubscriptionMap =
            new ConcurrentHashMap<>();
    private MissionStateMachine stateMachine;
    private final long DEFAULT_TIMEOUT_FOR_NAVIGATION = 1000;
    /**
     * Starts as a fresh HotpointMission, so setAngularVelocity has a radius to check before any
     * start. It is replaced whenever a start is handed to the state machine and set to null by
     * destroy.
     */
    private HotpointMission hotPointMission;

    public HotpointMissionOperator() {
        stateMachine = new MissionStateMachine();
        hotPointMission = new HotpointMission();
    }

    /**
     * Provide a method for topmost layer to destroy the instance.
     */
    public void destroy() {
        this.stateMachine.destroy();
        this.hotPointMission = null;
        removeAllListeners();
    }


    /**
     * Adds a listener to the Hotpoint mission. Please use
     * {@link #removeListener(HotpointMissionOperatorListener)} ()} to remove the
     * listener.
     * This method does nothing when a null {@code listener} is passed
     *
     * @param listener
     */
    public void addListener(@NonNull final HotpointMissionOperatorListener listener) {
        if (listener != null) {
            // Each event is observed on the computation scheduler and passed to notifyListener.
            // The subscription is live before it is stored in the map.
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
            // A listener added again keeps only its new subscription.
            removeListener(listener);
            listenerToSubscriptionMap.put(listener, subscription);
        }
    }


    /**
     * Removes the specified listener.
     *
     * @param listener
     */
    public void removeListener(@NonNull HotpointMissionOperatorListener listener) {

        // An unknown or already removed listener yields null, so nothing is unsubscribed.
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
        // Iterator.remove is supported on a ConcurrentHashMap entry set, so each entry is
        // unsubscribed and dropped in one pass.
        if (listenerToSubscriptionMap != null && listenerToSubscriptionMap.size() > 0) {
            for (Iterator<Map.Entry<HotpointMissionOperatorListener, Subscription>> iterator =
                 listenerToSubscriptionMap.entrySet().iterator();
                 iterator.hasNext(); ) {
                Map.Entry<HotpointMissionOperatorListener, Subscription> entry = iterator.next();
                final Subscription subscription = entry.getValue();
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
                iterator.remove();
            }
        }
    }


    /**
     * Starts Hotpoint
     *
     * @param mission
     * @param callback
     */
    public void startMission(@NonNull final HotpointMission mission,
                             @Nullable final CommonCallbacks.CompletionCallback callback) {
        // This is logged before validation, so null or invalid missions are also recorded.
        MissionAnalytics.logStartHotpointMission(mission);
        if (null != mission && this.isValidParameters(mission)) {
            // Prerequisites and prepare run only from NOT_READY; from any other state the start
            // goes directly to the state machine.
            if (stateMachine.getCurrentState().equals(HotpointMissionState.NOT_READY)) {
                final DJIError djiError = checkPrerequisite();
                if (djiError != null) {
                    CallbackUtils.onFailure(callback, djiError);
                    return;
                }
                // prepare is asynchronous. The mission is stored and started only inside its
                // callback after success, so a failed prepare leaves the previously held mission
                // in place.
                this.stateMachine.prepare(new CommonCallbacks.CompletionCallback() {

                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null) {
                            CallbackUtils.onFailure(callback, djiError);
                            return;
                        }
                        hotPointMission = mission;
                        stateMachine.startMission(mission, callback);
                    }
                });
            } else {
                // The mission is stored before the start result is known, so it is held even if
                // the state machine then rejects the start.
                hotPointMission = mission;
                stateMachine.startMission(mission, callback);
            }

        } else {
            CallbackUtils.onFailure(callback, DJIError.COMMON_PARAM_INVALID);
        }
    }


    /**
     * Pauses Hotpoint
     *
     * @param callback
     */
    public void pause(@Nullable final CommonCallbacks.CompletionCallback callback) {
        // There is no local state check here. The state machine reports through the callback
        // whether pausing is allowed, and the analytics entry is written either way.
        this.stateMachine.pause(callback);
        MissionAnalytics.logPauseHotpointMission();

    }


    /**
     * Resumes Hotpoint
     *
     * @param callback
     */
    public void resume(@Nullable final CommonCallbacks.CompletionCallback callback) {
        this.stateMachine.resume(callback);
        MissionAnalytics.logResumeHotpointMission();
    }


    /**
     * Stops Hotpoint
     *
     * @param callback
     */
    public void stop(@Nullable final CommonCallbacks.CompletionCallback callback) {
        this.stateMachine.stop(callback);
        MissionAnalytics.logStopHotpointMission();
    }


    /**
     * Gets an executing Hotpoint mission.
     *
     * @param mission  the Hotpoint mission to recover.
     * @param callback Raised when the action is executed
     */
    public void getExecutingMission(@NonNull final HotpointMission mission,
                                    @NonNull final CommonCallbacks.CompletionCallback callback) {
        // The state machine reports the outcome through its callback. Only on success is the held
        // mission reset with the data of the passed mission; an error leaves it unchanged.
        this.stateMachine.fetchExecutingMission(mission, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError == null) {
                    hotPointMission.resetMissionWithData(mission);
                    CallbackUtils.onSuccess(callback);
                } else {
                    CallbackUtils.onFailure(callback, djiError);
                }
            }
        });
    }


    /**
     * Sets the angular velocity of the aircraft orbiting around the Hotpoint during mission
     * execution.
     *
     * @param degreesPerSecond The angular velocity to
     * set.
     * @param callback     Raised when the action is
     *                     executed, indicating whether or not it succeeded.
     */
    public void setAngularVelocity(float degreesPerSecond,
                                   @Nullable final CommonCallbacks.CompletionCallback callback) {

        // The limit comes from the held mission's radius. A held radius outside 5 to 500 makes the
        // limit 0, so any non-zero velocity fails. For example, with default limits, radius 100
        // gives a limit of 5.7: 6 fails, and -5 passes because the sign is ignored.
        if (Math.abs(degreesPerSecond) > maxAngularVelocityForRadius(hotPointMission.getRadius())) {
            CallbackUtils.onFailure(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }

        // The held mission is updated only after the state machine succeeds, so it never records a
        // rejected velocity.
        stateMachine.setAngularVelocity(degreesPerSecond, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError == null) {
                    hotPointMission.setAngularVelocity(degreesPerSecond);
                    CallbackUtils.onSuccess(callback);
                } else {
                    CallbackUtils.onFailure(callback, djiError);
                }
            }
        });
    }


    /**
     * Sets the radius of the Hotpoint during mission execution.
     *
     * @param radius   The radius to set.
     * @param callback Raised when the action is
     *                 executed, indicating whether or not it succeeded.
     */
    public void setRadius(@FloatRange(from = 5.0, to = 500.0) float radius,
                          @Nullable final CommonCallbacks.CompletionCallback callback) {
        // Bounds are inclusive: 5 and 500 pass, while 4.9 fails at once without reaching the state
        // machine.
        if (radius < 5.0 || radius > 500.0) {
            CallbackUtils.onFailure(callback, DJIError.COMMON_PARAM_INVALID);

        } else {
            stateMachine.setRadius(radius, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError == null) {
                        // Updating the held radius here changes the limit that later
                        // setAngularVelocity calls check against.
                        hotPointMission.setRadius(radius);
                        CallbackUtils.onSuccess(callback);
                    } else {
                        CallbackUtils.onFailure(callback, djiError);
                    }
                }
            });
        }

    }


    /**
     * Reset the heading of the aircraft at the end of Hotpoint missions.
     *
     * @param callback Raised when the action is
     *                 executed, indicating whether or not it succeeded.
     */
    public void resetHeading(@Nullable final CommonCallbacks.CompletionCallback callback) {
        // Forwarded without checks; the held mission is not changed.
        stateMachine.resetHeading(callback);
    }


    /**
     * Gets the current state of the Hotpoint mission execution.
     *
     * @return the current state of the mission execution
     */
    @NonNull
    public HotpointMissionState getCurrentState() {
        return StateHelper.convertToHotpointPublicState(this.stateMachine.getCurrentState());
    }


    /**
     * Logs every event, then maps it to at most one listener callback posted through
     * CallbackDispatcher. Finished or stopped events go to onExecutionFinish with the event's
     * error, and a started event goes to onExecutionStart. Events carrying HotpointExecutionData
     * go to onExecutionUpdate with the current radius. A progress event without that data produces
     * nothing, and an update is posted even when the converted current state is null.
     */
    private void notifyListener(@NonNull final HotpointMissionOperatorListener listener,
                                @NonNull final MissionStateEvent stateEvent) {
        MissionAnalytics.logHotpointStateEvent(stateEvent);
        final MissionEvent missionEvent = stateEvent.getEvent();
        final DJIError djiError = stateEvent.getError();
        final HotpointMissionState fromState = StateHelper.convertToHotpointPublicState(
                stateEvent.getPreviousState());
        final HotpointMissionState toState = StateHelper.convertToHotpointPublicState(
                stateEvent.getState());
        if (missionEvent != null &&
                (missionEvent.equals(MissionEvent.EXECUTION_FINISHED) ||
                        missionEvent.equals(MissionEvent.EXECUTION_STOPPED))) {
            CallbackDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    listener.onExecutionFinish(djiError);
                }
            }, false);
        } else if (missionEvent != null && missionEvent.equals(MissionEvent.EXECUTION_STARTED)) {
            CallbackDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    listener.onExecutionStart();
                }
            }, false);
        } else if (stateEvent.getData() instanceof HotpointExecutionData) {
            final HotpointMissionEvent.Builder builder = new HotpointMissionEvent.Builder();
            builder.previousState(fromState);
            if (stateEvent.getData() instanceof HotpointExecutionData) {
                builder.radius(((HotpointExecutionData) stateEvent.getData()).getCurrentRadius());
            }

            builder.currentState(toState);
            CallbackDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    listener.onExecutionUpdate(builder.build());
                }
            }, false);
        }
    }

    private boolean isValidParameters(HotpointMission mission) {
        // A mission is valid when hotpoint, heading and start point are set, the hotpoint's
        // coordinates pass LocationCoordinate2D.isValid, and both radius and altitude lie in 5 to
        // 500 inclusive. For example, radius 4 or altitude 501 is rejected.
        if (mission.getHotpoint() == null || mission.getHeading() == null || mission.getStartPoint() == null) {
            return false;
        }

        if (!LocationCoordinate2D.isValid(mission.getHotpoint().getLatitude(), mission.getHotpoint().getLongitude())) {
            return false;
        }
        if (mission.getRadius() < 5.0 || mission.getRadius() > 500.0) {
            return false;
        }
        if (mission.getAltitude() < 5.0 || mission.getAltitude() > 500.0) {
            return false;
        }

        return true;
    }

    /**
     * Returns an unsupported error in three cases: the first cached flag is true, one cached model
     * is present while the socket connection is up, or another cached model is present in any
     * case. A null result lets the start continue.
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

    /**
     * Returns the largest allowed angular velocity in degrees per second, rounded down to one
     * decimal, or 0 for a radius outside 5 to 500. Speed is the square root of acceleration times
     * radius, capped at the maximum speed, then divided by the radius to give radians per second.
     */
    public static double maxAngularVelocityForRadius(double radius) {
        if (radius < 5.0 || radius > 500.0) {
            return 0;
        }

        // These defaults apply when the flight controller values are not in the cache.
        float kMinimumHotpointRadius = 5.0f;
        float kHotpointMaxAcceleration = 3.5f;
        float kHotpointMaxSpeed = 10.0f;

        // A cached value replaces the default acceleration only when the cache entry and its data
        // are both non-null.
        DJISDKCacheParamValue kHotpointMaxAccelerationData = CacheHelper.getParamValue(KeyHelper.getFlightControllerKey("FlightControllerConfigHotpointMaxAcceleration"), 2000);
        Float kHotpointMaxAccelerationFloat = kHotpointMaxAcceleration;
        if (kHotpointMaxAccelerationData != null) {
            kHotpointMaxAccelerationFloat = (Float) kHotpointMaxAccelerationData.getData();
        }
        if (kHotpointMaxAccelerationFloat != null) {
            kHotpointMaxAcceleration = kHotpointMaxAccelerationFloat;
        }

        // The minimum radius is overridden the same way, keeping 5 when the cache gives nothing.
        DJISDKCacheParamValue kHotpointMinimumHotpointRadiusData = CacheHelper.getParamValue(KeyHelper.getFlightControllerKey("FlightControllerConfigHotpointMinRadius"), 2000);
        Float kHotpointMinimumHotpointRadiusFloat = null;
        if (kHotpointMinimumHotpointRadiusData != null) {
            kHotpointMinimumHotpointRadiusFloat = (Float) kHotpointMinimumHotpointRadiusData.getData();
        }
        if (kHotpointMinimumHotpointRadiusFloat != null) {
            kMinimumHotpointRadius = kHotpointMinimumHotpointRadiusFloat;
        }

        float accelerationFactor;

        // Close to the minimum radius the allowed acceleration ramps linearly from 2.0 up to the maximum
        if (radius < (kMinimumHotpointRadius + 25.0f)) {
            // With defaults and radius 20: (20 - 5) / 25 × (3.5 - 2) + 2 = 2.9. At the minimum
            // radius the factor is 2.0, and from the minimum plus 25 onward the full maximum
            // applies.
            accelerationFactor = (float)((radius - kMinimumHotpointRadius) / 25.0 * (kHotpointMaxAcceleration - 2.0f) + 2.0);
        } else {
            accelerationFactor = kHotpointMaxAcceleration;
        }

        // For radius 20, sqrt(2.9 × 20) ≈ 7.62, which is under the cap of 10. For radius 100,
        // sqrt(3.5 × 100) ≈ 18.7, which is capped to 10.
        double maxSpeed = Math.sqrt(accelerationFactor * radius);

        if (maxSpeed > kHotpointMaxSpeed) {
            maxSpeed = kHotpointMaxSpeed;
        }

        // Radius 20: 7.62 / 20 ≈ 0.381 rad/s ≈ 21.82°/s, floored to 21.8. Radius 100: 0.1 rad/s ≈
        // 5.73°/s, floored to 5.7. Radius 5: sqrt(10) / 5 ≈ 0.632 rad/s ≈ 36.24°/s, floored to
        // 36.2.
        return Math.floor(Math.toDegrees(maxSpeed / radius) * 10) / 10;

    }
}

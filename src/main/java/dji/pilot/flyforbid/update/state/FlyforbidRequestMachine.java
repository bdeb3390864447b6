/*
 * Runs one no-fly-zone request per location in a fixed order: locateState records a location and
 * moves to fetchState, whose parameter fetch leads to djiQueryState. A DJI source ends in
 * reportLocationState, while an AIRMAP source first passes through airMapQueryState's forced
 * update. Each step's manager callback answers with a message, and that state's registerState
 * table picks the next state. The location field is shared by all states, but only the waiting
 * states write it, so a location arriving mid-step is not recorded. msgReset from
 * reportLocationState or from a failure state starts over at locateState.
 */
package dji.pilot.flyforbid.update.state;

import android.os.Message;

import dji.gs.models.DjiLatLng;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.forbid.util.FlyforbidUtils;
import dji.pilot.flyforbid.FlyforbidDataUpdateManager;
import dji.pilot.flyunlimit.callback.NfzDataCallback;
import dji.pilot.flyunlimit.callback.NfzParamsCallback;
import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class FlyforbidRequestMachine extends FlyforbidStateMachine {
    /**
     * The zeros are replaced by the static block, so msgLocationUpdate is 1, msgFetchOk 2 and
     * msgReset 10 once the class is loaded.
     */
    public static int msgAirMapDone = 0;
    public static int msgAirMapSource = 0;
    public static int msgAirMapOk = 0;
    public static int msgDjiFail = 0;
    public static int msgDjiOk = 0;
    public static int msgError = 0;
    public static int msgFetchFail = 0;
    public static int msgFetchOk = 0;
    public static int msgLocationUpdate = 0;
    public static int msgReset = 0;

    // Give every message a distinct id, counting up from 1.
    static {
        int next = 0;
        msgLocationUpdate = ++next;
        msgFetchOk = ++next;
        msgAirMapOk = ++next;
        msgFetchFail = ++next;
        msgDjiOk = ++next;
        msgDjiFail = ++next;
        msgAirMapSource = ++next;
        msgAirMapDone = ++next;
        msgError = ++next;
        msgReset = ++next;
    }

    private FlyforbidBaseState airMapQueryState = new AirMapQueryState(this);
    /**
     * The failure states wait for the next location and then retry the step that failed:
     * fetchFailState (a LocationSyncState), djiQueryFailState (a LocationTrackState) and
     * airMapQueryFailState (a LocationUpdateState). locateState holds a LocationSetState.
     */
    private FlyforbidBaseState airMapQueryFailState = new LocationUpdateState(this);
    private FlyforbidBaseState djiQueryState = new DjiQueryState(this);
    private FlyforbidBaseState fetchFailState = new LocationSyncState(this);
    private FlyforbidBaseState fetchState = new FetchState(this);
    /**
     * Coordinates every step reads; starts at 0,0 and is overwritten only by a msgLocationUpdate
     * handled in locateState or one of the three failure states.
     */
    private DjiLatLng location = new DjiLatLng(0.0d, 0.0d);
    private FlyforbidBaseState locateState = new LocationSetState(this);
    /**
     * Held weakly; once the manager is collected, hasLocation is false and every state's enter
     * returns without calling it or sending a message.
     */
    private WeakReference<FlyforbidDataUpdateManager> managerRef;
    /**
     * End state of a successful request; it leaves only on msgReset.
     */
    private FlyforbidBaseState reportLocationState = new ReportLocationState(this);
    private FlyforbidBaseState djiQueryFailState = new LocationTrackState(this);

    /**
     * Forced update after the DJI query reported an AIRMAP source. Done goes to
     * reportLocationState; an error goes to airMapQueryFailState to wait for the next location.
     */
    class AirMapQueryState extends FlyforbidBaseState {
        public AirMapQueryState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public void enter() {
            super.enter();
            // Without a usable location or manager nothing is sent, and since this state maps only
            // msgAirMapDone and msgError the machine remains here.
            if (hasLocation()) {
                managerRef.get().updateNoFlyZonesForced(location.latitude, location.longitude, new NfzDataCallback() {
                    // The returned source type is not checked: any success counts as done.
                    public void onSuccess(DJIFlyForbidController.FlyforbidDataSourceType type) {
                        sendMessage(msgAirMapDone);
                    }

                    public void onFailure() {
                        sendMessage(msgError);
                    }
                });
            }
        }
    }

    /**
     * Base of the three failure states: msgReset goes to locateState in code, because these states
     * do not register msgReset in their tables.
     */
    class IdleState extends FlyforbidBaseState {
        public IdleState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public boolean processMessage(Message message) {
            // Any other message falls through to the registered-table lookup in
            // FlyforbidBaseState.
            if (message.what != msgReset) {
                return super.processMessage(message);
            }
            transitionTo(locateState);
            return true;
        }
    }

    /**
     * Initial state: waits for msgLocationUpdate, which maps to fetchState.
     */
    class LocationSetState extends FlyforbidBaseState {
        public LocationSetState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public boolean processMessage(Message message) {
            // The location is stored before the table lookup in super, so fetchState's enter
            // already reads the new coordinates.
            if (message.what == msgLocationUpdate) {
                location = FlyforbidUtils.convertMsgObjToLatLng(message.obj);
            }
            return super.processMessage(message);
        }
    }

    /**
     * Same code as LocationTrackState and LocationUpdateState; only the constructor's registration
     * decides which step it retries, here fetchState.
     */
    class LocationSyncState extends IdleState {
        public LocationSyncState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public boolean processMessage(Message message) {
            // Store first, then IdleState checks msgReset, then the table maps msgLocationUpdate
            // back to fetchState.
            if (message.what == msgLocationUpdate) {
                location = FlyforbidUtils.convertMsgObjToLatLng(message.obj);
            }
            return super.processMessage(message);
        }
    }

    /**
     * Failure state after the DJI query; msgLocationUpdate is registered to re-enter
     * djiQueryState.
     */
    class LocationTrackState extends IdleState {
        public LocationTrackState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public boolean processMessage(Message message) {
            if (message.what == msgLocationUpdate) {
                location = FlyforbidUtils.convertMsgObjToLatLng(message.obj);
            }
            return super.processMessage(message);
        }
    }

    /**
     * Failure state after the forced AIRMAP update; msgLocationUpdate is registered to re-enter
     * airMapQueryState.
     */
    class LocationUpdateState extends IdleState {
        public LocationUpdateState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public boolean processMessage(Message message) {
            if (message.what == msgLocationUpdate) {
                location = FlyforbidUtils.convertMsgObjToLatLng(message.obj);
            }
            return super.processMessage(message);
        }
    }

    class ReportLocationState extends FlyforbidBaseState {
        public ReportLocationState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public void enter() {
            super.enter();
            if (hasLocation()) {
                // Hands the coordinates that completed this request to the manager; nothing is
                // sent, so the machine waits here for msgReset.
                managerRef.get().refreshLocation(location.latitude, location.longitude);
            }
        }
    }

    class FetchState extends FlyforbidBaseState {
        public FetchState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public void enter() {
            super.enter();
            if (hasLocation()) {
                // Success maps to djiQueryState, failure to fetchFailState; the message is queued
                // before the debug step is posted.
                managerRef.get().fetchNfzParams(location.latitude, location.longitude, new NfzParamsCallback() {
                    public void onSuccess() {
                        sendMessage(msgFetchOk);
                        EventBus.getDefault().post(FlyfrbUpdateHelper.FlyfrbUpdateDebugUploadStep.STAGE_ONE_FETCH_SUCCESS);
                    }

                    public void onFailure() {
                        sendMessage(msgFetchFail);
                        EventBus.getDefault().post(FlyfrbUpdateHelper.FlyfrbUpdateDebugUploadStep.STAGE_ONE_FETCH_FAIL);
                    }
                });
            }
        }
    }

    class DjiQueryState extends FlyforbidBaseState {
        public DjiQueryState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public void enter() {
            super.enter();
            if (hasLocation()) {
                // A failure sends msgDjiFail, mapped to djiQueryFailState, which waits for a new
                // location before retrying.
                managerRef.get().updateNoFlyZones(location.latitude, location.longitude, new NfzDataCallback() {
                    public void onSuccess(DJIFlyForbidController.FlyforbidDataSourceType type) {
                        // An AIRMAP source is sent as msgAirMapSource, which routes to
                        // airMapQueryState; DJI sends msgDjiOk. Any other type sends no message,
                        // though the download-success step is still posted.
                        if (type == DJIFlyForbidController.FlyforbidDataSourceType.AIRMAP) {
                            sendMessage(msgAirMapSource);
                        } else if (type == DJIFlyForbidController.FlyforbidDataSourceType.DJI) {
                            sendMessage(msgDjiOk);
                        }
                        EventBus.getDefault().post(FlyfrbUpdateHelper.FlyfrbUpdateDebugUploadStep.STAGE_ONE_DOWNLOAD_SUCCESS);
                    }

                    public void onFailure() {
                        sendMessage(msgDjiFail);
                        EventBus.getDefault().post(FlyfrbUpdateHelper.FlyfrbUpdateDebugUploadStep.STAGE_ONE_DOWNLOAD_FAIL);
                    }
                });
            }
        }
    }

    /**
     * Adds the eight states, starts in locateState, then wires each transition through
     * registerState; the working states register only their outcome messages, so any other message
     * there is left to the base State.
     */
    public FlyforbidRequestMachine(String name, FlyforbidDataUpdateManager controller) {
        super(name);
        this.managerRef = new WeakReference<>(controller);
        addState(this.locateState);
        setInitialState(this.locateState);
        addState(this.fetchState);
        addState(this.djiQueryState);
        addState(this.airMapQueryState);
        addState(this.fetchFailState);
        addState(this.djiQueryFailState);
        addState(this.airMapQueryFailState);
        addState(this.reportLocationState);
        this.locateState.registerState(msgLocationUpdate, this.fetchState);
        // Retry loops: each failure state maps msgLocationUpdate back to the step that failed,
        // e.g. fetchState, msgFetchFail, fetchFailState, msgLocationUpdate, fetchState.
        this.fetchState.registerState(msgFetchFail, this.fetchFailState);
        this.fetchState.registerState(msgFetchOk, this.djiQueryState);
        this.fetchFailState.registerState(msgLocationUpdate, this.fetchState);
        this.djiQueryState.registerState(msgDjiOk, this.reportLocationState);
        this.djiQueryState.registerState(msgAirMapSource, this.airMapQueryState);
        this.djiQueryState.registerState(msgDjiFail, this.djiQueryFailState);
        this.djiQueryFailState.registerState(msgLocationUpdate, this.djiQueryState);
        this.airMapQueryState.registerState(msgAirMapDone, this.reportLocationState);
        this.airMapQueryState.registerState(msgError, this.airMapQueryFailState);
        this.airMapQueryFailState.registerState(msgLocationUpdate, this.airMapQueryState);
        // Only reportLocationState has msgReset in its table; the IdleState subclasses handle it in
        // code.
        this.reportLocationState.registerState(msgReset, this.locateState);
    }

    /**
     * True only when the location passes isAvailable and the manager has not been collected; every
     * enter checks it before calling the manager.
     */
    private boolean hasLocation() {
        return this.location.isAvailable() && this.managerRef.get() != null;
    }
}

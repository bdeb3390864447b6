package dji.pilot.flyforbid.update.state;

import android.os.Message;

import dji.gs.models.DjiLatLng;
import dji.midware.data.forbid.util.FlyforbidUtils;
import dji.midware.data.manager.P3.ServiceManager;
import dji.pilot.flyforbid.FlyfrbPolygonDataUpdateManager;
import dji.pilot.flyunlimit.callback.NfzParamsCallback;
import dji.pilot.flyunlimit.callback.PolygonUpdateCallback;
import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * One polygon check per cycle from idleState: decide whether data needs refreshing, fetch
 * polygons, compare with the remote, upload, then record the location. forceResetState,
 * resetState and reportState leave only on msgReset, back to idleState; the next msgLocation
 * starts the next cycle.
 */
public class FlyforbidCheckMachine extends FlyforbidStateMachine {
    public static int msgDone = 0;
    public static int msgError = 0;
    public static int msgFetchFail = 0;
    public static int msgUploadOk = 0;
    public static int msgNeedsRefresh = 0;
    public static int msgLocation = 0;
    public static int msgNoRefresh = 0;
    public static int msgRemoteFail = 0;
    public static int msgRemoteOk = 0;
    public static int msgReset = 0;
    public static int msgNeedUpload = 0;

    // Give every message a distinct id, counting up from 1.
    static {
        int next = 0;
        // The ids depend on this order; reordering these lines renumbers every message.
        msgLocation = ++next;
        msgNeedsRefresh = ++next;
        msgNoRefresh = ++next;
        msgRemoteOk = ++next;
        msgRemoteFail = ++next;
        msgFetchFail = ++next;
        msgNeedUpload = ++next;
        msgUploadOk = ++next;
        msgError = ++next;
        msgDone = ++next;
        msgReset = ++next;
    }

    private FlyforbidBaseState checkZoneState = new CheckZoneState(this);
    private WeakReference<FlyfrbPolygonDataUpdateManager> controllerRef;
    private FlyforbidBaseState uploadState = new UploadState(this);
    private FlyforbidBaseState fetchZoneState = new FetchZoneState(this);
    /**
     * The state between cycles, a RecordLocationState: it stores the location of the msgLocation
     * that starts the next cycle.
     */
    private FlyforbidBaseState idleState = new RecordLocationState(this);
    /**
     * Starts at 0,0; requests run only once isAvailable() accepts the stored location and the
     * controller is still alive.
     */
    private DjiLatLng location = new DjiLatLng(0.0d, 0.0d);
    private FlyforbidBaseState remoteCheckState = new RemoteCheckState(this);
    private FlyforbidBaseState forceResetState = new ForceResetState(this);
    private FlyforbidBaseState locationRecordState = new LocationRecordState(this);
    private FlyforbidBaseState reportState = new ReportState(this);
    private FlyforbidBaseState resetState = new ResetState(this);

    class CheckZoneState extends FlyforbidBaseState {
        public CheckZoneState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public void enter() {
            super.enter();
            if (hasLocation()) {
                // needsRefresh() true is sent as msgNeedsRefresh, which fetches polygons; false as
                // msgNoRefresh, which skips the fetch and goes straight to the remote comparison.
                if (controllerRef.get().needsRefresh(location.latitude, location.longitude)) {
                    sendMessage(msgNeedsRefresh);
                } else {
                    sendMessage(msgNoRefresh);
                }
            } else {
                // A location that isAvailable() rejects: back to idleState for the next one.
                transitionTo(idleState);
            }
        }
    }

    /**
     * Uploads remote data after compareUuid succeeded; success goes to reportState, failure to
     * resetState.
     */
    class UploadState extends FlyforbidBaseState {
        public UploadState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public void enter() {
            super.enter();
            if (hasLocation()) {
                controllerRef.get().uploadRemoteData(new NfzParamsCallback() {
                    public void onSuccess() {
                        sendMessage(msgUploadOk);
                        EventBus.getDefault().post(FlyfrbUpdateHelper.FlyfrbUpdateDebugUploadStep.STAGE_THREE_UPLOAD_SUCCESS);
                    }

                    public void onFailure() {
                        sendMessage(msgError);
                        EventBus.getDefault().post(FlyfrbUpdateHelper.FlyfrbUpdateDebugUploadStep.STAGE_THREE_UPLOAD_FAIL);
                    }
                });
            }
        }
    }

    class FetchZoneState extends FlyforbidBaseState {
        public FetchZoneState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public void enter() {
            super.enter();
            if (!hasLocation()) {
                return;
            }
            controllerRef.get().fetchPolygonTfrs(location.latitude, location.longitude, new NfzParamsCallback() {
                public void onSuccess() {
                    // A fetch continues only while the remote is OK; otherwise msgRemoteFail parks
                    // the machine in forceResetState until msgReset. A failed fetch goes to
                    // locationRecordState, where the next msgLocation retries.
                    if (ServiceManager.getInstance().isRemoteOK()) {
                        sendMessage(msgRemoteOk);
                    } else {
                        sendMessage(msgRemoteFail);
                    }
                    EventBus.getDefault().post(FlyfrbUpdateHelper.FlyfrbUpdateDebugUploadStep.STAGE_THREE_FETCH_SUCCESS);
                }

                public void onFailure() {
                    sendMessage(msgFetchFail);
                    EventBus.getDefault().post(FlyfrbUpdateHelper.FlyfrbUpdateDebugUploadStep.STAGE_THREE_FETCH_FAIL);
                }
            });
        }
    }

    class LocationRecordState extends FlyforbidBaseState {
        public LocationRecordState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public boolean processMessage(Message message) {
            // Store the location before delegating, so fetchZoneState, entered on msgLocation,
            // reads the new value.
            if (message.what == msgLocation) {
                location = FlyforbidUtils.convertMsgObjToLatLng(message.obj);
            }
            return super.processMessage(message);
        }
    }

    class RecordLocationState extends FlyforbidBaseState {
        public RecordLocationState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public boolean processMessage(Message message) {
            // Store the location before delegating, so checkZoneState, entered on msgLocation,
            // reads the new value.
            if (message.what == msgLocation) {
                location = FlyforbidUtils.convertMsgObjToLatLng(message.obj);
            }
            return super.processMessage(message);
        }
    }

    class RemoteCheckState extends FlyforbidBaseState {
        public RemoteCheckState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public void enter() {
            super.enter();
            if (!hasLocation()) {
                return;
            }
            // The remote is checked again because this state is also reached through msgNoRefresh
            // without a fetch; not OK sends msgError, leading to resetState.
            if (ServiceManager.getInstance().isRemoteOK()) {
                controllerRef.get().compareUuid(new PolygonUpdateCallback() {
                    // Equal data and no dynamic update both count as done and go straight to
                    // reportState without uploading; differing data leads to the upload.
                    public void onNoNeedUpdate() {
                        sendMessage(msgDone);
                    }

                    public void onNotSupported() {
                        sendMessage(msgDone);
                    }

                    public void onNeedUpdate() {
                        sendMessage(msgNeedUpload);
                    }

                    public void onFailure() {
                        sendMessage(msgError);
                    }
                });
                return;
            }
            sendMessage(msgError);
        }
    }

    class ResetState extends FlyforbidBaseState {
        public ResetState(FlyforbidStateMachine machine) {
            super(machine);
        }

        /**
         * Leaves only on msgReset, switching to idleState in code before the transition table is
         * consulted.
         */
        public boolean processMessage(Message message) {
            if (message.what != msgReset) {
                return super.processMessage(message);
            }
            transitionTo(idleState);
            return true;
        }
    }

    /**
     * Same reset behavior as ResetState; the machine waits in it after msgRemoteFail.
     */
    class ForceResetState extends ResetState {
        public ForceResetState(FlyforbidStateMachine machine) {
            super(machine);
        }
    }

    class ReportState extends FlyforbidBaseState {
        public ReportState(FlyforbidStateMachine machine) {
            super(machine);
        }

        public boolean processMessage(Message message) {
            if (message.what != msgReset) {
                return super.processMessage(message);
            }
            transitionTo(idleState);
            return true;
        }

        public void enter() {
            // Records the location as the last one handled; like ResetState, it leaves only on
            // msgReset.
            super.enter();
            if (hasLocation()) {
                controllerRef.get().setLastLocation(location.latitude, location.longitude);
            }
        }
    }

    public FlyforbidCheckMachine(String name, FlyfrbPolygonDataUpdateManager controller) {
        super(name);
        this.controllerRef = new WeakReference<>(controller);
        addState(this.idleState);
        setInitialState(this.idleState);
        addState(this.checkZoneState);
        addState(this.fetchZoneState);
        addState(this.forceResetState);
        addState(this.locationRecordState);
        addState(this.remoteCheckState);
        addState(this.uploadState);
        addState(this.reportState);
        addState(this.resetState);
        this.idleState.registerState(msgLocation, this.checkZoneState);
        this.checkZoneState.registerState(msgNeedsRefresh, this.fetchZoneState);
        this.checkZoneState.registerState(msgNoRefresh, this.remoteCheckState);
        this.fetchZoneState.registerState(msgRemoteOk, this.remoteCheckState);
        this.fetchZoneState.registerState(msgFetchFail, this.locationRecordState);
        // Remote not OK after a fetch: wait in forceResetState until msgReset.
        this.fetchZoneState.registerState(msgRemoteFail, this.forceResetState);
        this.locationRecordState.registerState(msgLocation, this.fetchZoneState);
        this.locationRecordState.registerState(msgReset, this.idleState);
        this.forceResetState.registerState(msgReset, this.idleState);
        this.remoteCheckState.registerState(msgNeedUpload, this.uploadState);
        // msgError comes from a failed comparison or from a remote that is not OK.
        this.remoteCheckState.registerState(msgError, this.resetState);
        this.remoteCheckState.registerState(msgDone, this.reportState);
        this.uploadState.registerState(msgUploadOk, this.reportState);
        this.uploadState.registerState(msgError, this.resetState);
        this.resetState.registerState(msgReset, this.idleState);
    }

    private boolean hasLocation() {
        return this.location.isAvailable() && this.controllerRef.get() != null;
    }
}

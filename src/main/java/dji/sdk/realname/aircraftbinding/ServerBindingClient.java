/*
 * Talks to the binding server in two ways. resetBinding queues its post on a private daemon thread
 * and reports through the callback from that thread. sync blocks its caller, which in
 * SerialNumberMonitor is that class's own worker. Any exception from a request becomes a debug log
 * line and a failure result instead of propagating.
 */
package dji.sdk.realname.aircraftbinding;

import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dji.common.error.DJIError;
import dji.common.realname.AircraftBindingState;
import dji.common.util.CommonCallbacks;
import dji.internal.network.ServerRequest;
import dji.log.DJILog;

/**
 * The real-name binding server: it resets (unbinds) an aircraft, and answers the binding of an
 * aircraft when told its location and the state the phone holds. Requests are form posts below the
 * servers' base URL; answers are JSON {"state", "phoneNum"}.
 */
public class ServerBindingClient {

    private static final String TAG = "ServerBindingClient";
    public static final String PATH = "/realname/binding";
    public static final String PATH_RESET = PATH + "/reset";
    public static final String PATH_SYNC = PATH + "/sync";

    /**
     * Static, so every client instance shares one reset queue and resets run one at a time.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "dji-binding-server");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * An aircraft's binding as the server holds it.
     */
    static class Binding {
        AircraftBindingState state;
        String phoneNum;
    }

    /**
     * Resets the binding of an aircraft, in the background. The callback runs once: null when the
     * server reset it, otherwise the error.
     */
    public void resetBinding(final String serialNumber, final CommonCallbacks.CompletionCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                DJIError error = null;
                try {
                    // The response body is not read; any post that returns without throwing counts
                    // as success.
                    ServerRequest.postForm(PATH_RESET, "sn", serialNumber);
                } catch (Exception e) {
                    DJILog.d(TAG, "Reset failed: " + e.getMessage());
                    error = DJIError.COMMON_EXECUTION_FAILED;
                }
                // A null callback is allowed; the reset is still sent.
                if (callback != null) {
                    // Called on the background thread, not the main thread.
                    callback.onResult(error);
                }
            }
        });
    }

    /**
     * Sends a cached object and answers the server's binding of its aircraft; null when the server
     * cannot be reached or refuses. Runs on the caller's thread.
     */
    Binding sync(CachedObject object) {
        // A missing location is sent as empty latitude and longitude fields.
        String latitude = "";
        String longitude = "";
        if (object.location != null) {
            latitude = String.valueOf(object.location.getLatitude());
            longitude = String.valueOf(object.location.getLongitude());
        }
        try {
            // The state is sent as its enum constant name, or as an empty field when the object
            // has none; the JSON answer maps onto Binding's state and phoneNum fields.
            Binding binding = new Gson().fromJson(ServerRequest.postForm(PATH_SYNC, "sn", object.sn,
                    "latitude", latitude, "longitude", longitude,
                    "state", object.aircraftBindingState == null ? "" : object.aircraftBindingState.name()), Binding.class);
            // An answer without a state, or an empty body that Gson maps to null, counts as a
            // failure, so callers never receive a Binding whose state is null.
            return binding == null || binding.state == null ? null : binding;
        } catch (Exception e) {
            DJILog.d(TAG, "Sync failed: " + e.getMessage());
            return null;
        }
    }
}

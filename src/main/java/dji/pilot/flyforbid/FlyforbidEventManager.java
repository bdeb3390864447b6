/*
 * One instance per application context takes position pushes from the EventBus and warning-state
 * changes from the SDK cache. Each usable position goes first to the fly-forbid controller, then
 * to the data and polygon update managers. Both managers are created together on the first usable
 * position, and the data manager runs on its own handler thread. Warning values are mapped to
 * SDKFlyZoneWarningState and posted back on the EventBus for any subscriber.
 */
package dji.pilot.flyforbid;

import android.content.Context;
import android.os.HandlerThread;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dji.gs.models.DjiLatLng;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.pilot.flyforbid.sdk.SDKFlyZoneWarningState;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIParamAccessListener;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

/**
 * Follows the aircraft for the fly-forbid engine: hands each position to the engine and to the
 * managers that keep the zone data around it up to date, and posts the aircraft's fly-zone
 * warning state as an SDKFlyZoneWarningState.
 */
public class FlyforbidEventManager {

    /** Integer: the aircraft's fly-zone warning state, a FlyZoneState value. */
    public static final String KEY_WARNING_STATE = "WarningState";

    private static FlyforbidEventManager instance;

    private final Context context;
    private FlyforbidDataUpdateManager dataUpdateManager;
    private FlyfrbPolygonDataUpdateManager polygonUpdateManager;

    private final DJIParamAccessListener warningListener = new DJIParamAccessListener() {
        @Override
        public void onValueChange(DJISDKCacheKey key, DJISDKCacheParamValue oldValue, DJISDKCacheParamValue newValue) {
            // Values that are not Integers are ignored. A number with no matching state, such as
            // 9, posts UNKNOWN.
            if (newValue != null && newValue.getData() instanceof Integer) {
                EventBus.getDefault().post(SDKFlyZoneWarningState.find((Integer) newValue.getData()));
            }
        }
    };

    private FlyforbidEventManager(Context context) {
        this.context = context.getApplicationContext();
        // Gets the controller once with the application context, before listening starts.
        DJIFlyForbidController.getInstance(this.context);
        EventBus.getDefault().register(this);
        DJISDKCache.getInstance().startListeningForUpdates(DJIFlyForbidController.key(KEY_WARNING_STATE), warningListener, true);
        // A position that already arrived is handled now rather than waiting for the next push. It
        // runs on the thread that builds the instance.
        if (DataOsdGetPushCommon.getInstance().isGetted()) {
            onEvent3BackgroundThread(DataOsdGetPushCommon.getInstance());
        }
    }

    /**
     * The manager of an app; another app's context (as each test's) makes a new one.
     */
    public static synchronized FlyforbidEventManager getInstance(Context context) {
        // Application contexts are compared, so activities of one app share an instance. A
        // different context first detaches the old instance from the EventBus and from the cache,
        // and only then replaces it.
        if (instance != null && instance.context != context.getApplicationContext()) {
            if (EventBus.getDefault().isRegistered(instance)) {
                EventBus.getDefault().unregister(instance);
            }
            DJISDKCache.getInstance().stopListening(instance.warningListener);
            instance = null;
        }
        if (instance == null) {
            instance = new FlyforbidEventManager(context);
        }
        return instance;
    }

    /**
     * A position of the aircraft; (0, 0) means it has none yet.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataOsdGetPushCommon common) {
        double latitude = common.getLatitude();
        double longitude = common.getLongitude();
        if (!new DjiLatLng(latitude, longitude).isAvailable()) {
            return;
        }
        DJIFlyForbidController.getInstance(context).updateLocation(latitude, longitude);
        // The managers exist only from the first usable position on, so positions before that
        // never reach them.
        startUpdateManagers();
        dataUpdateManager.updateForLocation(latitude, longitude);
        polygonUpdateManager.updateLocation(latitude, longitude);
    }

    private synchronized void startUpdateManagers() {
        // Both managers are made together, so checking one covers both. The lock stops two pushes
        // arriving at once from starting two threads.
        if (dataUpdateManager == null) {
            HandlerThread updateThread = new HandlerThread("FlyforbidDataUpdate");
            updateThread.start();
            dataUpdateManager = new FlyforbidDataUpdateManager(context, updateThread, this);
            polygonUpdateManager = new FlyfrbPolygonDataUpdateManager(context);
        }
    }

    public void postRefreshState(DJIFlyForbidController.RefreshFlyfrbDataState state) {
        EventBus.getDefault().post(state);
    }
}

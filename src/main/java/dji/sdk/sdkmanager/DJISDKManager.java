/*
 * Registers the app and manages the single connected product. registerApp keeps the application
 * context and the callback, starts the services that need only a context, and sends the
 * registration request on its own thread. startConnectionToProduct builds the link class named in
 * a system property and opens it with linkListener. Connect and disconnect events then create,
 * keep or destroy the product held in the volatile product field. Every result reaches the app's
 * callback through MainThreadDispatcher, so registerApp should run first or product changes are
 * posted with a null callback.
 */
package dji.sdk.sdkmanager;

import android.content.Context;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import dji.common.error.DJIError;
import dji.internal.analytics.helper.DJIAnalyticsFlightStatusManager;
import dji.internal.analytics.listener.ProductLifecycleListener;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.internal.util.FlyZoneUtil;
import dji.log.DJILog;
import dji.midware.broadcastReceivers.DJINetWorkReceiver;
import dji.midware.component.DJIComponentManager;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.forbid.db.FlyfrbPolygonMainDbManager;
import dji.midware.data.manager.P3.DataBase;
import dji.midware.data.manager.P3.ProductLink;
import dji.midware.data.manager.P3.ServiceManager;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;
import dji.sdk.products.HandHeld;
import dji.sdk.realname.AppActivationManager;
import dji.sdksharedlib.DJISDKCache;

/**
 * The start of the SDK: registers the app and connects to the product.
 * <p>
 * When the link reports a product, its types go into DJIComponentManager, the product is created
 * (or kept, when it is of the same kind) and this manager is posted on the EventBus, so that the
 * product refreshes its components.
 */
public class DJISDKManager {

    private static final String TAG = "DJISDKManager";
    /** The setting that names the class of the link to the product. */
    public static final String LINK = "dji.sdk.link";
    /** The setting that holds the servers' base URL. */
    public static final String SERVER = "dji.sdk.server";
    /** The meta-data of the app's manifest that holds its app key. */
    public static final String APP_KEY = "dji.sdk.appkey";
    /**
     * Components whose cached values are dropped on disconnect; the names must match the component
     * strings in cache keys (KeyHelper uses "Product", "Gimbal" and so on), or values of an
     * unlisted component outlive the product.
     */
    private static final String[] COMPONENTS = {"Product", "FlightController", "Camera", "Gimbal",
            "RemoteController", "Battery", "AirLink", "HandheldController", DJIFlyForbidController.COMPONENT};
    /**
     * Built eagerly during class initialisation, so getInstance never returns null and needs no
     * locking.
     */
    private static final DJISDKManager INSTANCE = new DJISDKManager();

    /**
     * On success onRegister gets a null error; onProductChange gets a null oldProduct on the first
     * connection and a null newProduct on disconnect.
     */
    public interface SDKManagerCallback {
        void onRegister(DJIError error);

        void onProductChange(BaseProduct oldProduct, BaseProduct newProduct);
    }

    /**
     * volatile so that getContext, getProduct and the link callbacks on other threads read the
     * latest value without locking.
     */
    private volatile Context context;
    private volatile SDKManagerCallback callback;
    private volatile BaseProduct product;
    /**
     * Makes sure GeoSyncFileService is set up at most once, because registerApp may be called
     * again.
     */
    private boolean geoSyncStarted;

    public static DJISDKManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public BaseProduct getProduct() {
        return product;
    }

    /**
     * Keeps the context and the callback and asks the registration server to accept the app; the
     * answer goes to the callback.
     */
    public void registerApp(Context context, final SDKManagerCallback callback) {
        Context app = context.getApplicationContext();
        // Prefers the application context so that an Activity passed in is not kept alive by this
        // singleton.
        this.context = app != null ? app : context;
        this.callback = callback;
        // The parts that need only a context start here (fly-zone database, activation, analytics).
        FlyfrbPolygonMainDbManager.init(this.context);
        DJINetWorkReceiver.register(this.context);
        AppActivationManager.getInstance().init();
        DJIAnalyticsFlightStatusManager.getInstance().init();
        // The fly-zone data sync registers on the EventBus, so it starts once, when there are
        // servers to sync with.
        if (!geoSyncStarted && System.getProperty(SERVER) != null) {
            geoSyncStarted = true;
            GeoSyncFileService.getInstance().init(this.context);
        }
        // Both values are read on the calling thread, so the registration thread works only with
        // plain strings.
        final String packageName = this.context.getPackageName();
        final String appKey = readAppKey(this.context);
        // Android does not allow network I/O on the main thread, so the request runs here; each
        // registerApp call starts its own thread and gives its own onRegister.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the callback parameter rather than the field, so a later registerApp with
                // another callback does not receive this result.
                MainThreadDispatcher.postRegisterResult(callback, register(packageName, appKey));
            }
        }, "dji-register").start();
    }

    /**
     * Returns "" when there is no meta-data, no key or the lookup fails; the registration is still
     * sent with the empty key and left for the server to judge.
     */
    private static String readAppKey(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData;
            String key = metaData == null ? null : metaData.getString(APP_KEY);
            return key == null ? "" : key;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends the app's package and key to the registration server: null when it accepts, otherwise
     * its refusal or the failure to reach it.
     */
    private static DJIError register(String packageName, String appKey) {
        // Read at call time, so the property must be set before registerApp runs.
        String server = System.getProperty(SERVER);
        if (server == null) {
            return new DJIError("No registration server is set", DJIError.COMMON_DISCONNECTED.getErrorCode());
        }
        HttpURLConnection connection = null;
        try {
            // The endpoint is the base URL plus "/register"; a base ending in "/" gives a double
            // slash.
            connection = (HttpURLConnection) new URL(server + "/register").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // 10 s to connect and 10 s per read, so an unreachable server produces its error after
            // roughly 10 s, not at once.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Form-encoded: package "a.b" and key "x y" give "package=a.b&key=x+y".
            String body = "package=" + URLEncoder.encode(packageName, "UTF-8") + "&key=" + URLEncoder.encode(appKey, "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            // The body is written completely before getResponseCode, which sends the request and
            // waits for the status.
            out.close();
            int status = connection.getResponseCode();
            // Any 2xx counts as accepted: 200/100 and 204/100 are both 2, while 302 gives 3 and
            // 403 gives 4.
            if (status / 100 == 2) {
                return null;
            }
            // For an error status the server's body is in the error stream, which can be null when
            // the reply has no body.
            InputStream in = connection.getErrorStream();
            String text = in == null ? "" : new String(FlyZoneUtil.inputStream2Bytes(in), "UTF-8");
            // The error code is the HTTP status itself, e.g. 403, and the message is the server's
            // text.
            return new DJIError(text.isEmpty() ? "Registration refused" : text, status);
        } catch (Exception e) {
            DJILog.e(TAG, DJILog.exceptionToString(e));
            return new DJIError("Registration server unreachable: " + e.getMessage(), DJIError.COMMON_DISCONNECTED.getErrorCode());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Opens the link named by the setting {@value #LINK}; the product is reported once it answers.
     * False when no link is set or it cannot be made.
     */
    public synchronized boolean startConnectionToProduct() {
        // An existing link counts as success and is not opened again.
        if (ServiceManager.getInstance().getLink() != null) {
            return true;
        }
        String name = System.getProperty(LINK);
        if (name == null) {
            return false;
        }
        ProductLink link;
        try {
            // The named class needs an accessible no-argument constructor and must implement
            // ProductLink; otherwise the exception is caught and the method returns false.
            link = (ProductLink) Class.forName(name).newInstance();
        } catch (Exception e) {
            DJILog.e(TAG, DJILog.exceptionToString(e));
            return false;
        }
        // The link is registered before it is opened, so later calls take the early return.
        ServiceManager.getInstance().setLink(link);
        link.open(linkListener);
        return true;
    }

    private final ProductLink.Listener linkListener = new ProductLink.Listener() {
        @Override
        public void onProductConnected(DJIComponentManager.PlatformType platformType,
                                       DJIComponentManager.CameraComponentType[] cameraTypes,
                                       DJIComponentManager.GimbalComponentType gimbalType,
                                       DJIComponentManager.RcComponentType rcType) {
            // Only these two platform types become a HandHeld; every other type becomes an
            // Aircraft.
            boolean handHeld = platformType == DJIComponentManager.PlatformType.OSMO
                    || platformType == DJIComponentManager.PlatformType.OSMOMobile;
            BaseProduct oldProduct = product;
            // Replaced only when the kind changes: an Aircraft followed by a hand-held type gives
            // true, and an Aircraft followed by another aircraft type gives false, so that product
            // is kept.
            boolean replaced = oldProduct != null && (oldProduct instanceof HandHeld) != handHeld;
            if (replaced) {
                // Released while the component manager still holds its parts.
                oldProduct.destroy();
            }
            // Updated before any post, so subscribers reading DJIComponentManager see the new
            // types.
            DJIComponentManager.getInstance().setProduct(platformType, cameraTypes, gimbalType, rcType);
            // No onProductChange here, because the app's product object stays the same.
            if (oldProduct != null && !replaced) {
                // The same product with other parts: it refreshes its components.
                EventBus.getDefault().post(DJISDKManager.this);
                return;
            }
            // Reached on a first connection or after a replacement; in that second case oldProduct
            // has already been destroyed.
            BaseProduct newProduct = handHeld ? new HandHeld() : new Aircraft();
            product = newProduct;
            EventBus.getDefault().post(DJISDKManager.this);
            MainThreadDispatcher.postProductChange(callback, oldProduct, newProduct);
        }

        @Override
        public void onProductDisconnected() {
            // Nulls clear the component types before the cached values go.
            DJIComponentManager.getInstance().setProduct(null, null, null, null);
            // The values that the product reported go with it.
            for (String component : COMPONENTS) {
                DJISDKCache.getInstance().clear(component);
            }
            BaseProduct oldProduct = product;
            // Cleared before destroy, so getProduct no longer returns a product being torn down.
            product = null;
            DataBase.clearAll();
            ProductLifecycleListener.getInstance().refreshProductConnectionStatus(false);
            // No callback when nothing was connected, so a second disconnect is silent.
            if (oldProduct != null) {
                oldProduct.destroy();
                MainThreadDispatcher.postProductChange(callback, oldProduct, null);
            }
        }
    };
}

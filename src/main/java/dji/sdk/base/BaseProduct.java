/*
 * Keeps a product's component objects in step with the hardware the SDK reports, and runs its
 * diagnostics. The constructor and every DJISDKManager event on the EventBus call updateComponent.
 * That method asks DJIComponentManager for the platform, camera, gimbal and controller types and
 * picks a class for each slot. checkComponent then creates, reindexes or keeps the instance in
 * componentMap and in the group lists of componentGroupMap. Changes found on an event are posted
 * to the BaseProductListener, while the constructor's pass posts nothing; diagnostics handlers
 * push the combined state to the DiagnosticsInformationCallback whenever any of them updates.
 */
package dji.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.internal.airlink.AnalogAirLinkTransport;
import dji.internal.airlink.DigitalAirLinkTransport;
import dji.internal.airlink.UsbWifiAirLinkTransport;
import dji.internal.analytics.listener.ProductLifecycleListener;
import dji.internal.camera.CameraImpl;
import dji.internal.diagnostics.BarometerDiagnosticsHandler;
import dji.internal.diagnostics.CommunicationDiagnosticsHandler;
import dji.internal.diagnostics.CompassDiagnosticsHandler;
import dji.internal.diagnostics.DiagnosisUpdateListener;
import dji.internal.diagnostics.DiagnosticsBaseHandler;
import dji.internal.diagnostics.DiagnosticsDispatcher;
import dji.internal.diagnostics.FlightDiagnosticsHandler;
import dji.internal.diagnostics.GpsDiagnosticsHandler;
import dji.internal.diagnostics.ImuDiagnosticsHandler;
import dji.internal.diagnostics.LinkDiagnosticsHandler;
import dji.internal.diagnostics.MotorDiagnosticsHandler;
import dji.internal.diagnostics.PowerDiagnosticsHandler;
import dji.internal.diagnostics.SensorDiagnosticsHandler;
import dji.internal.diagnostics.VisionDiagnosticsHandler;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.internal.util.ConnectivityUtil;
import dji.log.DJILog;
import dji.logic.manager.DJIUSBWifiSwitchManager;
import dji.midware.component.DJIComponentManager;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.airlink.AirLink;
import dji.sdk.airlink.OcuSyncLink;
import dji.sdk.airlink.WiFiLink;
import dji.sdk.battery.A2Battery;
import dji.sdk.battery.A3N3Battery;
import dji.sdk.battery.Battery;
import dji.sdk.battery.InspireBattery;
import dji.sdk.battery.MultiBatteryV1;
import dji.sdk.battery.MultiBatteryV2;
import dji.sdk.battery.OsmoBattery;
import dji.sdk.battery.PhantomBattery;
import dji.sdk.battery.SparkBattery;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.A3N3FlightController;
import dji.sdk.flightcontroller.FlightControllerBase;
import dji.sdk.flightcontroller.LegacyFlightController;
import dji.sdk.flightcontroller.M600FlightController;
import dji.sdk.flightcontroller.P4FlightController;
import dji.sdk.flightcontroller.UnknownDroneFlightController;
import dji.sdk.gimbal.DualGimbal;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.gimbal.Inspire2Gimbal;
import dji.sdk.gimbal.OsmoGimbal;
import dji.sdk.gimbal.P3Gimbal;
import dji.sdk.gimbal.P4Gimbal;
import dji.sdk.gimbal.RoninGimbal;
import dji.sdk.gimbal.SingleAxisGimbal;
import dji.sdk.gimbal.SparkGimbal;
import dji.sdk.handheldcontroller.OSMOHandheldController;
import dji.sdk.handheldcontroller.OSMOMobileHandheldController;
import dji.sdk.mobilerc.MobileRemoteController;
import dji.sdk.remotecontroller.FiveDRemoteController;
import dji.sdk.remotecontroller.MasterSlaveRemoteController;
import dji.sdk.remotecontroller.MinimalRemoteController;
import dji.sdk.remotecontroller.NoTransformationMasterSlaveRemoteController;
import dji.sdk.remotecontroller.PauseAwareRemoteController;
import dji.sdk.remotecontroller.StandardButtonRemoteController;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.extension.DJISDKCacheHWDataUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseProduct {

    private static final String TAG = "BaseProduct";
    /**
     * One current component per slot. A value may be null, since updateAirLink stores a null link
     * when the platform matches none of its cases. For grouped slots the value is the group's
     * index-0 member.
     */
    protected Map<ComponentKey, BaseComponent> componentMap;
    /**
     * Every instance of a multi-instance slot, such as two cameras, two gimbals or up to six
     * batteries, set with their component indices. A single battery, gimbal or camera is also
     * stored here, as a one-element list.
     */
    protected HashMap<ComponentGroupKey, List<BaseComponent>> componentGroupMap;
    /**
     * Lazily built copy of the BatteryGroup list for getBatteries. checkComponent sets it back to
     * null whenever it replaces the batteries, so the next call rebuilds it from the new group.
     */
    private List<Battery> batteries = null;
    protected List<Gimbal> gimbals = null;
    private BaseProductListener productListener;
    /**
     * Last connection state seen by checkConnectStatus. A posting pass compares it with the fresh
     * value to decide whether to notify the listener.
     */
    private boolean isConnected;
    /**
     * Built once in the constructor and handed whole to DiagnosticsDispatcher on every dispatch,
     * so the order of the adds below is the order the dispatcher receives.
     */
    private List<DiagnosticsBaseHandler> diagnosticsHandlers;
    private DJIDiagnostics.DiagnosticsInformationCallback diagnosticsInformationCallback;

    /**
     * A non-null callback gets an immediate dispatch of the handlers' current state rather than
     * waiting for the next handler update. Passing null only clears the field, and later handler
     * updates then dispatch with a null callback.
     */
    public void setDiagnosticsInformationCallback(DJIDiagnostics.DiagnosticsInformationCallback diagnosticsInformationCallback) {
        this.diagnosticsInformationCallback = diagnosticsInformationCallback;
        if (diagnosticsInformationCallback != null)
            DiagnosticsDispatcher.getInstance().dispatch(diagnosticsHandlers, this.diagnosticsInformationCallback);
    }

    /**
     * Receives slot replacements and connection changes. These are delivered through
     * MainThreadDispatcher rather than called directly from the refresh.
     */
    public interface BaseProductListener {
        void onComponentChange(ComponentKey key, BaseComponent oldComponent, BaseComponent newComponent);

        void onConnectivityChange(boolean isConnected);
    }

    /**
     * Order matters here: both maps must exist before updateComponent fills them. That first pass
     * runs with isPost false and before any listener can be set, so the initial components are
     * built without notifications.
     */
    public BaseProduct() {
        componentMap = new HashMap<ComponentKey, BaseComponent>();
        componentGroupMap = new HashMap<ComponentGroupKey, List<BaseComponent>>();

        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        updateComponent(false);

        diagnosticsHandlers = new ArrayList<DiagnosticsBaseHandler>();
        // Reads diagnosticsInformationCallback when each update happens, not at construction, so a
        // callback set later still receives updates. Every update passes the whole handler list to
        // the dispatcher, not just the handler that changed.
        DiagnosisUpdateListener diagnosisUpdateListener = new DiagnosisUpdateListener() {
            @Override
            public void onDiagnosisUpdate() {
                DiagnosticsDispatcher.getInstance().dispatch(diagnosticsHandlers, diagnosticsInformationCallback);
            }
        };
        diagnosticsHandlers.add(new FlightDiagnosticsHandler(diagnosisUpdateListener));
        diagnosticsHandlers.add(new MotorDiagnosticsHandler(diagnosisUpdateListener));
        DJIComponentManager.PlatformType platformType = DJIComponentManager.getInstance().getPlatformType();
        // M210 and M210RTK get a second motor handler and a second GPS handler built with index 1.
        // These sit alongside the default-index handlers added before and after this block.
        if (platformType.equals(DJIComponentManager.PlatformType.M210) || platformType.equals(DJIComponentManager.PlatformType.M210RTK)) {
            diagnosticsHandlers.add(new MotorDiagnosticsHandler(diagnosisUpdateListener, 1));
            diagnosticsHandlers.add(new GpsDiagnosticsHandler(diagnosisUpdateListener ,1));
        }
        diagnosticsHandlers.add(new PowerDiagnosticsHandler(diagnosisUpdateListener));
        ImuDiagnosticsHandler imuDiagnosticsHandler = new ImuDiagnosticsHandler(diagnosisUpdateListener);
        diagnosticsHandlers.add(imuDiagnosticsHandler);
        // The link handler is given the IMU handler instance, so the IMU handler has to be created
        // first.
        diagnosticsHandlers.add(new LinkDiagnosticsHandler(imuDiagnosticsHandler, diagnosisUpdateListener));
        diagnosticsHandlers.add(new GpsDiagnosticsHandler(diagnosisUpdateListener));
        diagnosticsHandlers.add(new CompassDiagnosticsHandler(diagnosisUpdateListener));
        diagnosticsHandlers.add(new BarometerDiagnosticsHandler(diagnosisUpdateListener));
        diagnosticsHandlers.add(new VisionDiagnosticsHandler(diagnosisUpdateListener));
        diagnosticsHandlers.add(new SensorDiagnosticsHandler(diagnosisUpdateListener));
        diagnosticsHandlers.add(new CommunicationDiagnosticsHandler(diagnosisUpdateListener));
    }

    public void setBaseProductListener(BaseProductListener listener) {
        this.productListener = listener;

    }

    /**
     * Read from the hardware data cache on each call rather than stored in this object.
     */
    public Model getModel() {
        return (Model) DJISDKCacheHWDataUtil.getValue("ModelName");
    }

    /**
     * A missing cache value counts as disconnected. The result is reported to
     * ProductLifecycleListener on every call, including the calls made internally by
     * checkConnectStatus.
     */
    public boolean isConnected() {
        Boolean connect = (Boolean) DJISDKCacheHWDataUtil.getValue("Connection");
        boolean isConnected = false;
        if (connect != null) {
            isConnected = connect;
        }

        ProductLifecycleListener.getInstance().refreshProductConnectionStatus(isConnected);
        return isConnected;
    }

    public abstract void setName(@NonNull String name, @Nullable CommonCallbacks.CompletionCallback completionCallback);

    public abstract void getName(CommonCallbacks.CompletionCallbackWith<String> callback);

    public String getFirmwarePackageVersion() {
        return (String) DJISDKCacheHWDataUtil.getValue("FirmwarePackageVersion");
    }

    /**
     * Gets the camera of the product.
     *
     * @return An object of the camera that is used by the product.
     */
    public Camera getCamera() {
        // On M210 products with two cameras this is the index-0 instance; the other camera is
        // reachable only through the CameraGroup list.
        return (Camera) this.componentMap.get(ComponentKey.CAMERA);
    }

    public Battery getBattery() {
        // For multi-battery products this is the index-0 battery; getBatteries returns all of
        // them.
        return (Battery) this.componentMap.get(ComponentKey.BATTERY);
    }

    /**
     * Returns null when no battery group exists yet, otherwise a cached list in component-index
     * order. The method is synchronized so two callers cannot build the list at once, while
     * checkComponent clears the cache on a battery change.
     */
    public synchronized List<Battery> getBatteries() {
        if (batteries == null) {
            List<BaseComponent> list = componentGroupMap.get(ComponentGroupKey.BatteryGroup);
            if (list != null) {
                batteries = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    batteries.add((Battery) list.get(i));
                }
            }
        }
        return batteries;
    }

    public Gimbal getGimbal() {
        // DualGimbal products keep their index-1 gimbal only in GimbalGroup.
        return (Gimbal) this.componentMap.get(ComponentKey.GIMBAL);
    }

    public AirLink getAirLink() {
        // Null when the platform type matched none of updateAirLink's cases.
        return (AirLink) this.componentMap.get(ComponentKey.AIR_LINK);
    }

    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The product has gone: its components and diagnostics handlers are released, and the
        // refresh marks the components that the product no longer has disconnected.
        Set<BaseComponent> components = new HashSet<BaseComponent>(componentMap.values());
        // The first member of each group is also the map entry, so map values and group lists
        // overlap. Gathering them in a HashSet keeps a single copy of entries that are equal.
        for (List<BaseComponent> group : componentGroupMap.values()) {
            components.addAll(group);
        }
        for (BaseComponent component : components) {
            // Null values come from updateAirLink, which may store null under AIR_LINK.
            if (component != null) {
                component.destroy();
            }
        }
        for (DiagnosticsBaseHandler handler : diagnosticsHandlers) {
            handler.destroy();
        }
        updateComponent(false);
    }

    /**
     * Connection status is checked first, so its notification is posted before any component
     * change from the same pass. Each update method reads DJIComponentManager itself and does not
     * depend on the others' results.
     */
    private void updateComponent(boolean isPost) {
        checkConnectStatus(isPost);
        updateCamera(isPost);
        updateGimbal(isPost);
        updateFlightController(isPost);
        updateBattery(isPost);
        updateHandHeld(isPost);
        updateAirLink(isPost);
        updateRemoteController(isPost);
        updateMobileRemoteController(isPost);
    }

    /**
     * Without posting, the state is only recorded. With posting, the runnable reads the field when
     * it runs, so it reports the value held at that moment.
     */
    private void checkConnectStatus(boolean post) {
        if (!post) {
            isConnected = isConnected();
            return;
        }
        // Example: the field holds false and the cache now says true. The field becomes true and
        // one onConnectivityChange(true) is posted; a later pass that still reads true posts
        // nothing.
        if (isConnected != isConnected()) {
            isConnected = isConnected();
            if (productListener != null) {
                MainThreadDispatcher.post(new Runnable() {
                    @Override
                    public void run() {
                        productListener.onConnectivityChange(isConnected);
                    }
                });
            }
        }
    }

    /**
     * Slot 0 is the main camera; only M210 platforms look at slot 1 as well.
     */
    private void updateCamera(boolean isPost) {
        DJIComponentManager.PlatformType platformType = DJIComponentManager.getInstance().getPlatformType();
        DJIComponentManager.CameraComponentType type = DJIComponentManager.getInstance().getCameraComponentType(0);
        Class cl = null;

        // Example: both slots present gives a dual build of two CameraImpl instances, and only
        // slot 1 present gives one instance with index 1. With neither slot present checkComponent
        // is skipped, the existing camera stays in the map untouched, and the flag below turns
        // false.
        if (platformType.equals(DJIComponentManager.PlatformType.M210RTK) || platformType.equals(DJIComponentManager.PlatformType.M210)) {
            DJIComponentManager.CameraComponentType type1 = DJIComponentManager.getInstance().getCameraComponentType(1);
            if (type != DJIComponentManager.CameraComponentType.None && type1 != DJIComponentManager.CameraComponentType.None) {
                cl = CameraImpl.class;
                checkComponent(ComponentKey.CAMERA, cl, isPost, true, false);
            } else if (type != DJIComponentManager.CameraComponentType.None) {
                cl = CameraImpl.class;
                checkComponent(ComponentKey.CAMERA, cl, isPost);
            } else if (type1 != DJIComponentManager.CameraComponentType.None) {
                cl = CameraImpl.class;
                checkComponent(ComponentKey.CAMERA, cl, isPost, false, true);
            }
        } else {
            // Other platforms use slot 0 only, and OSMOMobile never gets a camera. When cl stays
            // null the existing camera is kept and only its connection is checked.
            if (type != DJIComponentManager.CameraComponentType.None && platformType != DJIComponentManager.PlatformType.OSMOMobile) {
                cl = CameraImpl.class;
            }
            checkComponent(ComponentKey.CAMERA, cl, isPost);
        }

        // The flag follows cl, not the map, so it can be false while an older camera is still in
        // componentMap.
        ConnectivityUtil.isCameraConnected = cl != null;
    }

    /**
     * Shorthand for single-instance slots: not dual and not the second camera.
     */
    private void checkComponent(ComponentKey key, Class<?> cl, boolean isPost) {
        checkComponent(key, cl, isPost, false, false);
    }

    /**
     * Recreates the component for the key when it is missing or of another class.
     * For cameras, dual means both cameras are present and camera2 means only the second one is.
     */
    private void checkComponent(ComponentKey key, Class<?> cl, boolean isPost, boolean dual, boolean camera2) {

        boolean isNeedUpdate = false;

        BaseComponent component = componentMap.get(key);

        // A null class never changes the slot. The current component, if any, is kept and only
        // rechecked.
        if (cl != null) {
            if (key.equals(ComponentKey.CAMERA)) {
                // Cameras compare the group size with the dual flag instead of comparing classes.
                // Two cameras with dual, or one camera without dual, means keep; for example, one
                // existing camera with dual false causes no rebuild.
                if (componentGroupMap.get(ComponentGroupKey.CameraGroup) != null &&
                        componentGroupMap.get(ComponentGroupKey.CameraGroup).size() == 2) {
                    isNeedUpdate = !dual;

                } else if (componentGroupMap.get(ComponentGroupKey.CameraGroup) != null &&
                        componentGroupMap.get(ComponentGroupKey.CameraGroup).size() == 1) {
                    isNeedUpdate = dual;

                    // A single camera stays, but its index follows whichever slot is live. Moving
                    // from slot 0 to slot 1 reindexes it to 1 without building a new object.
                    if (!dual) {
                        if (camera2) {
                            component.setComponentIndex(1);
                        } else {
                            component.setComponentIndex(0);
                        }
                    }

                } else {
                    // No camera group yet means this is the first camera build.
                    isNeedUpdate = true;
                }
            } else {
                // Other slots rebuild only when empty or when the platform now calls for a
                // different class; an instance of the same class is reused.
                if (component == null || component.getClass() != cl) {
                    isNeedUpdate = true;
                }
            }
        }

        // For non-camera slots, the old component is what a later notification reports if nothing
        // is rebuilt.
        BaseComponent postComponent = component;

        if (isNeedUpdate) {
            List<BaseComponent> componentList = new ArrayList<BaseComponent>();
            BaseComponent newComponent;
            try {
                // Every class used here needs a public no-argument constructor. For batteries and
                // gimbals this first instance also serves as the type test, and it is replaced
                // when a group is built.
                newComponent = (BaseComponent) cl.newInstance();

                if (key.equals(ComponentKey.BATTERY)) {
                    // MultiBatteryV1 products get two batteries with indices 0 and 1, and the map
                    // keeps index 0.
                    if (newComponent instanceof MultiBatteryV1) {

                        for (int i = 0; i < 2; i++) {
                            BaseComponent c = (BaseComponent) cl.newInstance();
                            c.setComponentIndex(i);
                            componentList.add(c);
                        }
                        newComponent = componentList.get(0);

                    } else if (newComponent instanceof MultiBatteryV2 && !(newComponent instanceof SparkBattery)) {

                        // MultiBatteryV2 gives six batteries with indices 0 to 5. SparkBattery
                        // instances are excluded by the check above and take the single branch
                        // below.
                        for (int i = 0; i < 6; i++) {
                            BaseComponent c = (BaseComponent) cl.newInstance();
                            c.setComponentIndex(i);
                            componentList.add(c);
                        }
                        newComponent = componentList.get(0);

                    } else {
                        componentList.add(newComponent);
                    }

                } else if (key.equals(ComponentKey.GIMBAL)) {

                    // DualGimbal builds gimbals 0 and 1 from the same class.
                    if (newComponent instanceof DualGimbal) {
                        for (int i = 0; i < 2; i++) {
                            BaseComponent c = (BaseComponent) cl.newInstance();
                            c.setComponentIndex(i);
                            componentList.add(c);

                            DJILog.e(TAG,"checkComponent M200 gimbal class add "+ c.getClass().getName());
                        }
                        newComponent = componentList.get(0);
                    } else {
                        componentList.add(newComponent);
                    }
                } else if (key.equals(ComponentKey.CAMERA)) {
                    // Dual builds two CameraImpl instances with indices 0 and 1. A lone second
                    // camera is built with index 1 so it addresses slot 1.
                    if (dual) {
                        for (int i = 0; i < 2; i++) {
                            BaseComponent c = (BaseComponent) cl.newInstance();
                            c.setComponentIndex(i);
                            componentList.add(c);
                            DJILog.e(TAG,"checkComponent M200 camera class add "+ c.getClass().getName());
                        }
                        newComponent = componentList.get(0);
                    } else {
                        if (camera2) {
                            newComponent.setComponentIndex(1);
                        }
                        componentList.add(newComponent);
                    }

                    postComponent = newComponent;
                }
            } catch (Exception e) {
                // Any construction failure is logged and the slot is left as it was; neither the
                // map nor the groups are touched.
                DJILog.e(TAG, key.toString() + DJILog.exceptionToString(e));
                return;
            }

            DJILog.d(TAG, "put component: " + newComponent.getClass().getName(), true, true);
            componentMap.put(key, newComponent);

            // For grouped slots the whole previous group is destroyed before the new list takes
            // its place, and that group includes the old map entry.
            if (key.equals(ComponentKey.BATTERY)) {
                destroyComponent(ComponentGroupKey.BatteryGroup);
                componentGroupMap.put(ComponentGroupKey.BatteryGroup, componentList);
                // getBatteries lists the new group.
                batteries = null;
            } else if (key.equals(ComponentKey.GIMBAL)) {
                destroyComponent(ComponentGroupKey.GimbalGroup);
                componentGroupMap.put(ComponentGroupKey.GimbalGroup, componentList);
            } else if (key.equals(ComponentKey.CAMERA)) {
                destroyComponent(ComponentGroupKey.CameraGroup);
                componentGroupMap.put(ComponentGroupKey.CameraGroup, componentList);
            } else {
                // Single-instance slots destroy only the replaced map entry.
                if (component != null) {
                    component.destroy();
                }
            }

            // Reports old and new entries once and returns, so the camera notice below is not sent
            // a second time.
            if (isPost && productListener != null) {
                MainThreadDispatcher.postComponentChange(productListener, key, component, newComponent);
                return;
            }
        } else {
            // An unchanged component is asked to refresh its own connection state.
            if (component != null) {
                component.checkConnection();
            }
        }

        // Cameras are reported on every posting pass even when nothing changed, with the same
        // object as both old and new.
        if (isPost && productListener != null && key.equals(ComponentKey.CAMERA)) {
            MainThreadDispatcher.postComponentChange(productListener, key, component, postComponent);
        }
    }

    /**
     * Only destroys the objects; the caller puts the new list in afterwards.
     */
    private void destroyComponent(ComponentGroupKey key) {
        List<BaseComponent> components = componentGroupMap.get(key);
        if (components != null) {
            for (BaseComponent c : components) {
                c.destroy();
            }
        }
    }

    private void updateGimbal(boolean isPost) {
        DJIComponentManager.GimbalComponentType type = DJIComponentManager.getInstance().getGimbalComponentType();
        DJIComponentManager.PlatformType platformType = DJIComponentManager.getInstance().getPlatformType();
        Class cl = null;

        // A Ronin gimbal takes priority over the platform choice; every other gimbal type falls
        // through to the platform switch.
        switch (type) {
            case Ronin:
                cl = RoninGimbal.class;
                break;
        }

        if (cl == null) {
            switch (platformType) {
                case Inspire:
                case M100:
                case M600:
                case M600Pro:
                    cl = SingleAxisGimbal.class;
                    break;
                case OSMO:
                case OSMOMobile:
                    cl = OsmoGimbal.class;
                    break;

                case P3s:
                case P3x:
                case P3c:
                case P3w:
                    cl = P3Gimbal.class;
                    break;

                case P4:
                case P4P:
                case P4A:
                case FoldingDrone:
                    cl = P4Gimbal.class;
                    break;
                case Spark:
                    cl = SparkGimbal.class;
                    break;
                // Unknown platforms get a single-axis gimbal only when camera slot 0 holds one of
                // these cameras; otherwise they get no gimbal.
                case Unknown: {
                    DJIComponentManager.CameraComponentType camera = DJIComponentManager.getInstance().getCameraComponentType(0);
                    switch (camera) {
                        case X3:
                        case X5:
                        case X5R:
                        case Z3:
                        case TAU640:
                        case TAU336:
                        case GD600:
                            cl = SingleAxisGimbal.class;
                            break;
                    }
                    break;
                }
                case Inspire2:
                case M200:
                    cl = Inspire2Gimbal.class;
                    break;
                case M210:
                case M210RTK:
                    // M210 platforms get DualGimbal, which checkComponent expands into two
                    // gimbals.
                    cl = DualGimbal.class;
                    break;
            }
        }

        // Set from the chosen class before checkComponent runs, even if that call then fails to
        // build the gimbal.
        ConnectivityUtil.isGimbalConnected = cl != null;
        checkComponent(ComponentKey.GIMBAL, cl, isPost);
    }

    private void updateHandHeld(boolean isPost) {
        DJIComponentManager.PlatformType platformType = DJIComponentManager.getInstance().getPlatformType();
        Class cl = null;
        // Only OSMO and OSMOMobile have a handheld controller. On every other platform cl stays
        // null and any existing one is kept.
        switch (platformType) {
            case OSMO:
                cl = OSMOHandheldController.class;
                break;
            case OSMOMobile:
                cl = OSMOMobileHandheldController.class;
                break;
        }

        ConnectivityUtil.isHandHeldConnected = cl != null;
        checkComponent(ComponentKey.HAND_HELD_CONTROLLER, cl, isPost);
    }

    private void updateAirLink(boolean isPost) {
        DJIComponentManager.PlatformType platformType = DJIComponentManager.getInstance().getPlatformType();
        // Unlike the other slots, this one bypasses checkComponent. A new AirLink is built on
        // every pass and put in the map whatever was there before, with null for unmatched
        // platforms.
        AirLink link = null;
        switch (platformType) {
            case OSMO:
                link = new AirLink(new WiFiLink(), null);
                break;
            case Inspire:
            case M100:
            case P3s:
            case P3x:
            case P4:
                link = new AirLink(null, new AnalogAirLinkTransport());
                break;
            case M600:
            case M600Pro:
            case P4P:
            case P4A:
            case Inspire2:
            case Unknown:
                link = new AirLink(null, new DigitalAirLinkTransport());
                break;
            case Spark:
            case FoldingDrone:
                // Spark and FoldingDrone pick the USB Wi-Fi transport while the switch manager is
                // in USB Wi-Fi mode, and OcuSyncLink otherwise.
                if(DJIUSBWifiSwitchManager.getInstance().isUsbWifiMode()) {
                    link = new AirLink(new UsbWifiAirLinkTransport(), null);
                }else {
                    link = new AirLink(null, new OcuSyncLink());
                }
                break;
            case M200:
            case M210:
            case M210RTK:
                link = new AirLink(null, new DigitalAirLinkTransport());
                break;
            case P3w:
                link = new AirLink(new WiFiLink(), null);
                break;
            case P3c:
                link = new AirLink(new WiFiLink(), null);
                break;
        }

        ConnectivityUtil.isAirlinkConnected = link != null;

        BaseComponent oldAirLink = componentMap.get(ComponentKey.AIR_LINK);
        componentMap.put(ComponentKey.AIR_LINK, link);

        // As a result, each posting pass reports an AIR_LINK change, with old and new being
        // different objects even when the platform has not changed.
        if (isPost && productListener != null) {
            MainThreadDispatcher.postComponentChange(productListener, ComponentKey.AIR_LINK, oldAirLink, link);
        }
    }

    private void updateRemoteController(boolean isPost) {
        DJIComponentManager.RcComponentType type = DJIComponentManager.getInstance().getRcComponentType();
        Class cl = null;
        // Chosen by the remote controller type, not the platform; unmatched types leave cl null.
        switch (type) {
            case P3P4:
            case P3w:
            case P4P:
            case P4A:
                cl = PauseAwareRemoteController.class;
                break;
            case Inspire:
            case LB2:
                cl = StandardButtonRemoteController.class;
                break;
            case Inspire2:
                cl = MasterSlaveRemoteController.class;
                break;
            case P3c:
                cl = MinimalRemoteController.class;
                break;
            case Cendence:
                cl = NoTransformationMasterSlaveRemoteController.class;
                break;

            case Spark:
            case FoldingDrone:
                cl = FiveDRemoteController.class;
                break;
        }
        ConnectivityUtil.isRemoteControllerConnected = cl != null;
        checkComponent(ComponentKey.REMOTE_CONTROLLER, cl, isPost);

    }


    private void updateFlightController(boolean isPost) {
        DJIComponentManager.PlatformType platformType = DJIComponentManager.getInstance().getPlatformType();
        // Used only for the Unknown platform.
        DataOsdGetPushCommon.DroneType droneType = DataOsdGetPushCommon.getInstance().getDroneType();

        Class cl = null;


        switch (platformType) {
            case M100:
            case Inspire:
                cl = LegacyFlightController.class;
                break;
            case P3s:
            case P3x:
                cl = LegacyFlightController.class;
                break;
            case P3c:
                cl = LegacyFlightController.class;
                break;
            case P3w:
                cl = LegacyFlightController.class;
                break;
            case P4:
                cl = P4FlightController.class;
                break;
            case P4P:
            case P4A:
                cl = FlightControllerBase.class;
                break;

            case FoldingDrone:
                cl = FlightControllerBase.class;
                break;

            case Spark:
                cl = FlightControllerBase.class;
                break;
            case M600:
            case M600Pro:
                cl = M600FlightController.class;
                break;
            // Unknown platforms tell A3 and N3 flight controllers apart by the drone type from the
            // OSD push. Any other drone type gets UnknownDroneFlightController.
            case Unknown:
                if (droneType == DataOsdGetPushCommon.DroneType.A3 || droneType == DataOsdGetPushCommon.DroneType.N3) {
                    cl = A3N3FlightController.class;
                } else {
                    cl = UnknownDroneFlightController.class;
                }
                break;
            case Inspire2:
            case M200:
            case M210:
            case M210RTK:
                cl = FlightControllerBase.class;
                break;
            // OSMO, OSMOMobile and other unlisted platforms get no flight controller.
            default:
                cl = null;
                break;
        }
        ConnectivityUtil.isFlightControllerConnected = cl != null;
        checkComponent(ComponentKey.FLIGHT_CONTROLLER, cl, isPost);
    }

    private void updateBattery(boolean isPost) {

        DJIComponentManager.PlatformType platformType = DJIComponentManager.getInstance().getPlatformType();
        DataOsdGetPushCommon.DroneType droneType = DataOsdGetPushCommon.getInstance().getDroneType();

        Class cl = null;


        switch (platformType) {
            case Inspire:
            case M100:
                cl = InspireBattery.class;
                break;
            case P3s:
            case P3x:
            case P3c:
            case P3w:
                cl = PhantomBattery.class;
                break;
            case P4:
            case P4P:
            case P4A:
                cl = PhantomBattery.class;
                break;
            case FoldingDrone:
                cl = SparkBattery.class;
                break;
            case Spark:
                cl = SparkBattery.class;
                break;

            case M600:
            case M600Pro:
                cl = MultiBatteryV2.class;
                break;
            case OSMO:
                cl = OsmoBattery.class;
                break;
            case OSMOMobile:
                cl = OsmoBattery.class;
                break;
            // On Unknown platforms, A3 or N3 gives A3N3Battery and A2 gives A2Battery; any other
            // drone type gets no battery.
            case Unknown:
                if (droneType == DataOsdGetPushCommon.DroneType.A3 || droneType == DataOsdGetPushCommon.DroneType.N3) {
                    cl = A3N3Battery.class;
                } else if (droneType == DataOsdGetPushCommon.DroneType.A2) {
                    cl = A2Battery.class;
                }
                break;
            case Inspire2:
            case M200:
            case M210:
            case M210RTK:
                // These platforms get MultiBatteryV1, which means two batteries, whereas M600 and
                // M600Pro above get MultiBatteryV2, which means six.
                cl = MultiBatteryV1.class;
                break;
        }

        ConnectivityUtil.isBatteryConnected = cl != null;
        checkComponent(ComponentKey.BATTERY, cl, isPost);
    }

    private void updateMobileRemoteController(boolean isPost) {
        DJIComponentManager.PlatformType platformType = DJIComponentManager.getInstance().getPlatformType();
        Class cl = null;

        // Net result: Spark gets a mobile controller when no remote controller is connected.
        // FoldingDrone gets one when Wi-Fi is connected or when no remote controller is connected,
        // and other platforms get none.
        switch (platformType) {
            case FoldingDrone:
                if(DJIUSBWifiSwitchManager.getInstance().isWifiConnected(null)){
                    cl = MobileRemoteController.class;
                }
                // falls through to the Spark check
            case Spark:
                if(!DJIUSBWifiSwitchManager.getInstance().isRemoteControllerConnected(null)){
                    cl = MobileRemoteController.class;
                }

                break;
        }

        ConnectivityUtil.isMobileRemoteControllerConnected = cl != null;
        checkComponent(ComponentKey.MOBILE_REMOTE_CONTROLLER, cl, isPost);
    }

    /**
     * Each DJISDKManager object posted on the default EventBus makes this product rerun the whole
     * refresh on the main thread, this time with notifications. It then posts itself so that
     * subscribers to BaseProduct see the updated product.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent3MainThread(DJISDKManager sdkManager) {
        updateComponent(true);
        EventBus.getDefault().post(this);
    }

    /**
     * Slot names for componentMap; CAMERA, GIMBAL and BATTERY also have group lists.
     */
    public static enum ComponentKey {
        CAMERA,
        GIMBAL,
        REMOTE_CONTROLLER,
        FLIGHT_CONTROLLER,
        BATTERY,
        HAND_HELD_CONTROLLER,
        AIR_LINK,
        MOBILE_REMOTE_CONTROLLER
    }

    /**
     * Prints the current platform type, so the result follows the hardware rather than this
     * object's fields.
     */
    @Override
    public String toString() {
        DJIComponentManager.PlatformType platformType = DJIComponentManager.getInstance().getPlatformType();
        return platformType + "";
    }

    /**
     * Keys for the multi-instance lists, each paired with the ComponentKey of the same kind.
     */
    public enum ComponentGroupKey {
        BatteryGroup,
        GimbalGroup,
        CameraGroup
    }
}

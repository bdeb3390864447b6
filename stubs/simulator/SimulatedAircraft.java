// Stand-in for the aircraft, a device outside this project: a plain simulated aircraft with its own
// state, reached through the SDK's link (ProductLink). It changes state only when the SDK tells it
// to, and reports each change as the pushes and the keys that the SDK reads; like the device, it
// also reports its flight state steadily while connected.
package simulator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import dji.common.error.DJIError;
import dji.midware.callback.DataCallback;
import dji.midware.component.DJIComponentManager.CameraComponentType;
import dji.midware.component.DJIComponentManager.GimbalComponentType;
import dji.midware.component.DJIComponentManager.PlatformType;
import dji.midware.component.DJIComponentManager.RcComponentType;
import dji.midware.data.config.P3.Ccode;
import dji.midware.data.manager.P3.DataBase;
import dji.midware.data.manager.P3.ProductLink;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJIGetCallback;
import dji.sdksharedlib.listener.DJISetCallback;

/**
 * The simulated aircraft. Its model is set when it is made, from system properties:
 * {@value #PLATFORM} (a platform type, P4P by default), and optionally {@value #CAMERAS} (camera
 * types by index, comma separated), {@value #GIMBAL} and {@value #RC} (None when no remote
 * controller is attached). All its parts run on one worker thread, which answers the SDK
 * asynchronously.
 */
public class SimulatedAircraft implements ProductLink {

    public static final String PLATFORM = "simulator.platform";
    public static final String CAMERAS = "simulator.cameras";
    public static final String GIMBAL = "simulator.gimbal";
    public static final String RC = "simulator.rc";

    private static volatile SimulatedAircraft current;

    private volatile Thread workerThread;
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            return workerThread = new Thread(task, "simulated-aircraft");
        }
    });
    private final List<SimulatedPart> parts = new ArrayList<>();
    private final PlatformType platformType;
    private final CameraComponentType[] cameraTypes;
    private final GimbalComponentType gimbalType;
    private volatile RcComponentType rcType;
    private volatile boolean connected;
    private volatile Listener listener;

    public SimulatedAircraft() {
        platformType = PlatformType.valueOf(System.getProperty(PLATFORM, "P4P"));
        String cameras = System.getProperty(CAMERAS);
        if (cameras != null) {
            String[] names = cameras.split(",");
            cameraTypes = new CameraComponentType[names.length];
            for (int i = 0; i < names.length; i++) {
                cameraTypes[i] = CameraComponentType.valueOf(names[i].trim());
            }
        } else {
            cameraTypes = defaultCameras(platformType);
        }
        gimbalType = GimbalComponentType.valueOf(System.getProperty(GIMBAL, "None"));
        rcType = RcComponentType.valueOf(System.getProperty(RC, defaultRc(platformType).name()));

        parts.add(new SimulatedProduct(this));
        if (platformType != PlatformType.OSMO && platformType != PlatformType.OSMOMobile && platformType != PlatformType.None) {
            parts.add(new SimulatedFlightController(this));
        }
        parts.add(new SimulatedMissions(this));
        parts.add(new SimulatedFlyZone(this));
        parts.add(new SimulatedTfr(this));
        for (int i = 0; i < cameraTypes.length; i++) {
            if (cameraTypes[i] != CameraComponentType.None) {
                parts.add(new SimulatedCamera(this, i, cameraTypes[i]));
            }
        }
        for (int i = 0; i < gimbalCount(); i++) {
            parts.add(new SimulatedGimbal(this, i));
        }
        if (rcType != RcComponentType.None) {
            parts.add(new SimulatedRemoteController(this, rcType));
        }
        current = this;
    }

    /**
     * The aircraft made last, for tests that drive it.
     */
    public static SimulatedAircraft getCurrent() {
        return current;
    }

    private static CameraComponentType[] defaultCameras(PlatformType platform) {
        switch (platform) {
            case P3s:
            case P3x:
            case P3c:
            case P3w:
                return new CameraComponentType[]{CameraComponentType.P3};
            case P4:
                return new CameraComponentType[]{CameraComponentType.P4};
            case P4P:
            case P4A:
                return new CameraComponentType[]{CameraComponentType.P4P};
            case Spark:
                return new CameraComponentType[]{CameraComponentType.Spark};
            case FoldingDrone:
                return new CameraComponentType[]{CameraComponentType.FoldingDrone};
            case Inspire:
            case M100:
            case OSMO:
                return new CameraComponentType[]{CameraComponentType.X3};
            case Inspire2:
                return new CameraComponentType[]{CameraComponentType.X5S};
            case M200:
                return new CameraComponentType[]{CameraComponentType.Z30};
            case M210:
            case M210RTK:
                return new CameraComponentType[]{CameraComponentType.X5S, CameraComponentType.Z30};
            case M600:
            case M600Pro:
            case Unknown:
                return new CameraComponentType[]{CameraComponentType.X5};
            default:
                return new CameraComponentType[0];
        }
    }

    private static RcComponentType defaultRc(PlatformType platform) {
        switch (platform) {
            case P3s:
            case P3x:
            case P4:
                return RcComponentType.P3P4;
            case P3c:
                return RcComponentType.P3c;
            case P3w:
                return RcComponentType.P3w;
            case P4P:
                return RcComponentType.P4P;
            case P4A:
                return RcComponentType.P4A;
            case Inspire:
                return RcComponentType.Inspire;
            case Inspire2:
                return RcComponentType.Inspire2;
            case M200:
            case M210:
            case M210RTK:
                return RcComponentType.Cendence;
            case M100:
            case M600:
            case M600Pro:
            case Unknown:
                return RcComponentType.LB2;
            case Spark:
                return RcComponentType.Spark;
            case FoldingDrone:
                return RcComponentType.FoldingDrone;
            default:
                return RcComponentType.None;
        }
    }

    private int gimbalCount() {
        switch (platformType) {
            case M210:
            case M210RTK:
                return 2;
            case OSMOMobile:
            case None:
                return 1;
            default:
                return cameraTypes.length > 0 ? 1 : 0;
        }
    }

    public PlatformType getPlatformType() {
        return platformType;
    }

    public CameraComponentType getCameraType(int index) {
        return index < cameraTypes.length ? cameraTypes[index] : CameraComponentType.None;
    }

    public GimbalComponentType getGimbalType() {
        return gimbalType;
    }

    /**
     * Swaps the remote controller, as when it is switched off (None): the aircraft reports its
     * parts again. The remote controller's part stays as it was made.
     */
    public void setRcType(final RcComponentType type) {
        run(new Runnable() {
            @Override
            public void run() {
                rcType = type;
                if (connected && listener != null) {
                    listener.onProductConnected(platformType, cameraTypes.clone(), gimbalType, rcType);
                }
            }
        });
    }

    /**
     * The part of a component name and index, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends SimulatedPart> T getPart(String component, int index) {
        for (SimulatedPart part : parts) {
            if (part.getComponent().equals(component) && part.getIndex() == index) {
                return (T) part;
            }
        }
        return null;
    }

    /**
     * Runs a task on the aircraft's worker thread after a delay, as the aircraft's time passes.
     */
    public void schedule(Runnable task, long delayMillis) {
        worker.schedule(guard(task), delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * True on the aircraft's worker thread.
     */
    public boolean isWorkerThread() {
        return Thread.currentThread() == workerThread;
    }

    /**
     * Runs a task on the aircraft's worker thread.
     */
    public void run(Runnable task) {
        worker.execute(guard(task));
    }

    private static Runnable guard(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void open(final Listener listener) {
        this.listener = listener;
        run(new Runnable() {
            @Override
            public void run() {
                connected = true;
                for (String component : componentNames()) {
                    DJISDKCache.getInstance().setComponentHandler(component, router);
                }
                for (SimulatedPart part : parts) {
                    part.reportAll();
                }
                if (listener != null) {
                    listener.onProductConnected(platformType, cameraTypes.clone(), gimbalType, rcType);
                }
            }
        });
    }

    @Override
    public void close() {
        run(new Runnable() {
            @Override
            public void run() {
                connected = false;
                for (String component : componentNames()) {
                    DJISDKCache.getInstance().setComponentHandler(component, null);
                }
                if (listener != null) {
                    listener.onProductDisconnected();
                }
            }
        });
    }

    private List<String> componentNames() {
        List<String> names = new ArrayList<>();
        for (SimulatedPart part : parts) {
            if (!names.contains(part.getComponent())) {
                names.add(part.getComponent());
            }
        }
        return names;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isRemoteOK() {
        return connected && rcType != RcComponentType.None;
    }

    @Override
    public void send(final DataBase command, final DataCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                DataCallback answer = callback != null ? callback : new DataCallback() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onFailure(Ccode ccode) {
                    }
                };
                if (!connected) {
                    answer.onFailure(Ccode.TIMEOUT);
                    return;
                }
                for (SimulatedPart part : parts) {
                    if (part.handle(command, answer)) {
                        return;
                    }
                }
                answer.onFailure(Ccode.NOT_SUPPORT);
            }
        });
    }

    /**
     * Sends each key of a component to the part of its index, on the worker thread.
     */
    private final DJISDKCache.ComponentHandler router = new DJISDKCache.ComponentHandler() {
        @Override
        public void getValue(final DJISDKCacheKey key, final DJIGetCallback callback) {
            run(new Runnable() {
                @Override
                public void run() {
                    SimulatedPart part = getPart(key.getComponent(), key.getIndex());
                    if (part == null) {
                        callback.onFails(DJIError.COMMON_DISCONNECTED);
                    } else {
                        part.getValue(key, callback);
                    }
                }
            });
        }

        @Override
        public void setValue(final DJISDKCacheKey key, final Object value, final DJISetCallback callback) {
            run(new Runnable() {
                @Override
                public void run() {
                    SimulatedPart part = getPart(key.getComponent(), key.getIndex());
                    if (part == null) {
                        callback.onFails(DJIError.COMMON_DISCONNECTED);
                    } else {
                        part.setValue(key, value, callback);
                    }
                }
            });
        }

        @Override
        public void performAction(final DJISDKCacheKey key, final DJIActionCallback callback, final Object... args) {
            run(new Runnable() {
                @Override
                public void run() {
                    SimulatedPart part = getPart(key.getComponent(), key.getIndex());
                    if (part == null) {
                        callback.onFails(DJIError.COMMON_DISCONNECTED);
                    } else {
                        part.performAction(key, callback, args);
                    }
                }
            });
        }
    };
}

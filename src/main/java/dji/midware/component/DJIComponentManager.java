/*
 * Keeps the last component types the product reported through setProduct and answers them to any
 * thread. Each field is volatile and replaced whole, so a reader sees either the old or the new
 * value of a field. Null inputs become None or an empty array, so the getters never return null.
 */
package dji.midware.component;

/**
 * What the connected product is made of: its platform, its cameras (per index), gimbal and remote
 * controller. Before a product connects it answers None.
 */
public class DJIComponentManager {

    public enum PlatformType {
        None, Inspire, Inspire2, M100, M200, M210, M210RTK, M600, M600Pro, OSMO, OSMOMobile,
        P3s, P3x, P3c, P3w, P4, P4P, P4A, FoldingDrone, Spark, Unknown
    }

    public enum CameraComponentType {
        None, P3, P4, P4P, Spark, FoldingDrone, X3, X4S, X5, X5R, X5S, Z3, Z30, TAU640, TAU336, GD600, Unknown
    }

    public enum GimbalComponentType {
        None, Ronin, Unknown
    }

    public enum RcComponentType {
        None, P3P4, P3w, P4P, P4A, Inspire, LB2, Inspire2, P3c, Cendence, Spark, FoldingDrone, Unknown
    }

    private static final DJIComponentManager INSTANCE = new DJIComponentManager();

    private volatile PlatformType platformType = PlatformType.None;
    private volatile CameraComponentType[] cameraTypes = new CameraComponentType[0];
    private volatile GimbalComponentType gimbalType = GimbalComponentType.None;
    private volatile RcComponentType rcType = RcComponentType.None;

    public static DJIComponentManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the types that the connected product reported; null types answer None.
     */
    public void setProduct(PlatformType platformType, CameraComponentType[] cameraTypes,
                           GimbalComponentType gimbalType, RcComponentType rcType) {
        this.platformType = platformType == null ? PlatformType.None : platformType;
        // The clone keeps later writes to the caller's array from changing what this manager
        // answers.
        this.cameraTypes = cameraTypes == null ? new CameraComponentType[0] : cameraTypes.clone();
        this.gimbalType = gimbalType == null ? GimbalComponentType.None : gimbalType;
        this.rcType = rcType == null ? RcComponentType.None : rcType;
    }

    public PlatformType getPlatformType() {
        return platformType;
    }

    public CameraComponentType getCameraComponentType(int index) {
        // Reading the field once makes the bounds check and the read use the same array, even if
        // setProduct replaces it in between.
        CameraComponentType[] types = cameraTypes;
        // Example: with one camera reported, index 1 or -1 gives None, and so does a null entry at
        // index 0.
        return index >= 0 && index < types.length && types[index] != null ? types[index] : CameraComponentType.None;
    }

    public GimbalComponentType getGimbalComponentType() {
        return gimbalType;
    }

    public RcComponentType getRcComponentType() {
        return rcType;
    }
}

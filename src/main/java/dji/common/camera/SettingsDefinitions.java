/*
 * Groups the camera's setting enums and small setting holders in one class. Enums that the camera
 * reports by number carry an int code, a value() getter and a find lookup that scans all constants
 * and falls back to UNKNOWN. The rest are plain enums with no codes. ShutterSpeed is keyed instead
 * by a float time in seconds and is matched in CameraUtils rather than by find, and the three
 * nested classes are immutable holders that store their integers unchecked.
 */
package dji.common.camera;

/**
 * The camera's settings: their choices, and the small values that carry several of them.
 */
public class SettingsDefinitions {

    public enum CameraMode {
        /**
         * Codes 0 to 5 are contiguous and UNKNOWN takes 255, so any code from 6 to 254, or a
         * negative one, lands on UNKNOWN.
         */
        SHOOT_PHOTO(0), RECORD_VIDEO(1), PLAYBACK(2), TRANSCODE(3), MEDIA_DOWNLOAD(4), BROADCAST(5), UNKNOWN(255);

        private final int value;

        CameraMode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Scans values() in turn, which copies the constant array on each call. The first equal
         * code wins and the result is never null, and the other find methods here work the same
         * way.
         */
        public static CameraMode find(int value) {
            for (CameraMode item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }

    public enum ShootPhotoMode {
        SINGLE(0), HDR(1), BURST(2), AEB(3), INTERVAL(4), TIME_LAPSE(5), RAW_BURST(6), SHALLOW_FOCUS(7),
        PANORAMA(8), UNKNOWN(255);

        private final int value;

        ShootPhotoMode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static ShootPhotoMode find(int value) {
            for (ShootPhotoMode item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }

    /** Apertures by their f-number times 100, the unit the camera reports. */
    public enum Aperture {
        F_1_7(170), F_2(200), F_2_2(220), F_2_8(280), F_3_2(320), F_3_5(350), F_4(400), F_4_5(450),
        /**
         * UNKNOWN is 0xFFFF, above every aperture code in the list, the largest of which is 2200.
         */
        F_5_6(560), F_6_3(630), F_8(800), F_11(1100), F_16(1600), F_22(2200), UNKNOWN(0xFFFF);

        private final int value;

        Aperture(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Example: find(560) gives F_5_6, but find(565) gives UNKNOWN, since matching is exact and
         * never rounds to the nearest aperture.
         */
        public static Aperture find(int value) {
            for (Aperture item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }

    public enum ISO {
        /**
         * AUTO is code 0 and ISO_100 is code 3, so codes 1 and 2 have no constant and find maps
         * them to UNKNOWN. From ISO_100 to ISO_25600 each code step doubles the ISO; for example,
         * ISO_1600 is 100 << (7 - 3) = 1600, the relation CameraUtils relies on.
         */
        AUTO(0), ISO_100(3), ISO_200(4), ISO_400(5), ISO_800(6), ISO_1600(7), ISO_3200(8), ISO_6400(9),
        /**
         * FIXED (255) and UNKNOWN (0xFFFF) are distinct codes, so find can tell a fixed ISO from
         * an unrecognised one.
         */
        ISO_12800(10), ISO_25600(11), FIXED(255), UNKNOWN(0xFFFF);

        private final int value;

        ISO(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static ISO find(int value) {
            for (ISO item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }

    /** Exposure compensation in thirds of a stop: N_ is minus, P_ plus; code 16 is none. */
    public enum ExposureCompensation {
        /**
         * The code is 16 plus the signed number of thirds. P_1_0 is 16 + 3 = 19 and N_2_0 is 16 -
         * 6 = 10, so the range from -3 to +3 stops spans codes 7 to 25.
         */
        N_3_0(7), N_2_7(8), N_2_3(9), N_2_0(10), N_1_7(11), N_1_3(12), N_1_0(13), N_0_7(14), N_0_3(15),
        N_0_0(16), P_0_3(17), P_0_7(18), P_1_0(19), P_1_3(20), P_1_7(21), P_2_0(22), P_2_3(23), P_2_7(24),
        P_3_0(25), FIXED(255), UNKNOWN(0xFFFF);

        private final int value;

        ExposureCompensation(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static ExposureCompensation find(int value) {
            for (ExposureCompensation item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }

    /** Shutter speeds by their time in seconds. */
    public enum ShutterSpeed {
        /**
         * Each value is a float computed at class load, so 1 / 8000f is not exactly 0.000125, and
         * comparisons need a tolerance, as CameraUtils uses, rather than exact equality.
         */
        SHUTTER_SPEED_1_8000(1 / 8000f), SHUTTER_SPEED_1_4000(1 / 4000f), SHUTTER_SPEED_1_2000(1 / 2000f),
        SHUTTER_SPEED_1_1000(1 / 1000f), SHUTTER_SPEED_1_500(1 / 500f), SHUTTER_SPEED_1_250(1 / 250f),
        SHUTTER_SPEED_1_120(1 / 120f), SHUTTER_SPEED_1_60(1 / 60f), SHUTTER_SPEED_1_30(1 / 30f),
        SHUTTER_SPEED_1_12_DOT_5(1 / 12.5f), SHUTTER_SPEED_1_6_DOT_25(1 / 6.25f), SHUTTER_SPEED_1_2(1 / 2f),
        SHUTTER_SPEED_1_1_DOT_67(1 / 1.67f), SHUTTER_SPEED_1(1f), SHUTTER_SPEED_1_DOT_3(1.3f),
        SHUTTER_SPEED_2(2f), SHUTTER_SPEED_2_DOT_5(2.5f), SHUTTER_SPEED_4(4f), SHUTTER_SPEED_8(8f),
        /**
         * UNKNOWN holds 0, which CameraUtils leaves out when matching; with no find method here,
         * lookup by time happens only there.
         */
        UNKNOWN(0f);

        private final float value;

        ShutterSpeed(float value) {
            this.value = value;
        }

        public float value() {
            return value;
        }
    }

    public enum FocusMode {
        /**
         * MANUAL is 0, so a zeroed code reads as manual focus rather than UNKNOWN.
         */
        MANUAL(0), AUTO(1), AFC(2), UNKNOWN(255);

        private final int value;

        FocusMode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static FocusMode find(int value) {
            for (FocusMode item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }

    public enum FocusStatus {
        /**
         * IDLE is 0, so a zeroed status reads as idle; UNKNOWN needs exactly 255.
         */
        IDLE(0), FOCUSING(1), SUCCESSFUL(2), FAILED(3), UNKNOWN(255);

        private final int value;

        FocusStatus(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static FocusStatus find(int value) {
            for (FocusStatus item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }

    /** Video resolutions by the camera's codes. */
    public enum VideoResolution {
        /**
         * Codes do not follow size order: 4096x2160 is 22 while the smaller 3840x2160 is 24, so
         * codes cannot be compared to rank resolutions.
         */
        RESOLUTION_1280x720(4), RESOLUTION_1920x1080(10), RESOLUTION_2704x1520(16), RESOLUTION_3840x2160(24),
        /**
         * NO_SSD_VIDEO (253) and UNKNOWN (255) are separate codes, so find keeps the two apart.
         */
        RESOLUTION_4096x2160(22), RESOLUTION_5280x2160(39), NO_SSD_VIDEO(253), UNKNOWN(255);

        private final int value;

        VideoResolution(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static VideoResolution find(int value) {
            for (VideoResolution item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }

    /** Video frame rates by the camera's codes. */
    public enum VideoFrameRate {
        /**
         * Codes 5, 10 and 11 have no constant and come back from find as UNKNOWN. The fractional
         * rates 23.976, 29.970 and 59.940 have codes of their own, next to 24, 30 and 60.
         */
        FRAME_RATE_23_DOT_976_FPS(0), FRAME_RATE_24_FPS(1), FRAME_RATE_25_FPS(2), FRAME_RATE_29_DOT_970_FPS(3),
        FRAME_RATE_30_FPS(4), FRAME_RATE_48_FPS(6), FRAME_RATE_50_FPS(7), FRAME_RATE_59_DOT_940_FPS(8),
        FRAME_RATE_60_FPS(9), FRAME_RATE_120_FPS(12), UNKNOWN(255);

        private final int value;

        VideoFrameRate(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static VideoFrameRate find(int value) {
            for (VideoFrameRate item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * These enums carry no camera codes; their only number is the ordinal, which shifts if
     * constants are inserted or reordered, so anything that stores ordinals depends on this order.
     */
    public enum AntiFlickerFrequency { AUTO, MANUAL_50HZ, MANUAL_60HZ, UNKNOWN }

    public enum CustomSettingsProfile { USER1, USER2, UNKNOWN }

    public enum DigitalFilter { NONE, ART, BLACK_AND_WHITE, VIVID, D_CINELIKE, D_LOG, UNKNOWN }

    public enum ExposureMode { PROGRAM, SHUTTER_PRIORITY, APERTURE_PRIORITY, MANUAL, UNKNOWN }

    public enum FileIndexMode { RESET, SEQUENCE, UNKNOWN }

    public enum MeteringMode { CENTER, AVERAGE, SPOT, UNKNOWN }

    public enum Orientation { LANDSCAPE, PORTRAIT, UNKNOWN }

    public enum PhotoAEBCount { AEB_COUNT_3, AEB_COUNT_5, AEB_COUNT_7, UNKNOWN }

    public enum PhotoAspectRatio { RATIO_4_3, RATIO_16_9, RATIO_3_2, UNKNOWN }

    public enum PhotoBurstCount { BURST_COUNT_3, BURST_COUNT_5, BURST_COUNT_7, BURST_COUNT_10, CONTINUOUS, UNKNOWN }

    public enum PhotoFileFormat { RAW, JPEG, RAW_AND_JPEG, UNKNOWN }

    public enum PhotoPanoramaMode { PANORAMA_MODE_3X1, PANORAMA_MODE_1X3, PANORAMA_MODE_3X3, PANORAMA_MODE_180, UNKNOWN }

    public enum SSDVideoDigitalFilter { NONE, D_LOG, UNKNOWN }

    public enum ThermalCustomExternalSceneSettingsProfile { PROFILE_1, PROFILE_2, PROFILE_3, UNKNOWN }

    public enum ThermalDigitalZoomFactor { X1, X2, X4, X8, UNKNOWN }

    public enum ThermalFFCMode { AUTO, MANUAL, UNKNOWN }

    public enum ThermalGainMode { AUTO, LOW, HIGH, UNKNOWN }

    public enum ThermalIsothermUnit { CELSIUS, PERCENTAGE, UNKNOWN }

    public enum ThermalPalette { WHITE_HOT, BLACK_HOT, RED_HOT, IRONBOW, RAINBOW, UNKNOWN }

    public enum ThermalROI { FULL, SKY_EXCLUDED_33, SKY_EXCLUDED_50, UNKNOWN }

    public enum ThermalScene { LINEAR, DEFAULT, SEA_SKY, OUTDOOR, INDOOR, MANUAL, PROFILE_1, PROFILE_2, PROFILE_3, UNKNOWN }

    public enum VideoFileCompressionStandard { H264, H265, UNKNOWN }

    public enum VideoFileFormat { MOV, MP4, UNKNOWN }

    public enum VideoStandard { PAL, NTSC, UNKNOWN }

    public enum WhiteBalancePreset { AUTO, SUNNY, CLOUDY, INDOOR_INCANDESCENT, INDOOR_FLUORESCENT, CUSTOM, UNKNOWN }

    /**
     * ZoomDirection and ZoomSpeed have no UNKNOWN constant, unlike the enums above.
     */
    public enum ZoomDirection { ZOOM_IN, ZOOM_OUT }

    /**
     * Constants run from slowest to fastest, so ordinal order matches speed order.
     */
    public enum ZoomSpeed { SLOWEST, SLOW, MODERATELY_SLOW, NORMAL, MODERATELY_FAST, FAST, FASTEST }

    /** How many photos to take and how many seconds apart. */
    public static class PhotoTimeIntervalSettings {
        /**
         * Both counts are stored unchecked; for example, 10 and 3 describe ten photos three
         * seconds apart, and zero or negative values pass through as given.
         */
        private final int captureCount;
        private final int timeIntervalInSeconds;

        public PhotoTimeIntervalSettings(int captureCount, int timeIntervalInSeconds) {
            this.captureCount = captureCount;
            this.timeIntervalInSeconds = timeIntervalInSeconds;
        }

        public int getCaptureCount() {
            return captureCount;
        }

        public int getTimeIntervalInSeconds() {
            return timeIntervalInSeconds;
        }
    }

    /** The focal lengths an optical zoom lens reaches, in 0.1 mm. */
    public static class OpticalZoomSpec {
        private final int maxFocalLength;
        private final int minFocalLength;
        private final int focalLengthStep;

        /**
         * Takes the maximum before the minimum, so arguments given in min-max order compile and
         * silently swap the two. Example: 2400, 240 and 10 mean 240 mm down to 24 mm in 1 mm
         * steps.
         */
        public OpticalZoomSpec(int maxFocalLength, int minFocalLength, int focalLengthStep) {
            this.maxFocalLength = maxFocalLength;
            this.minFocalLength = minFocalLength;
            this.focalLengthStep = focalLengthStep;
        }

        public int getMaxFocalLength() {
            return maxFocalLength;
        }

        public int getMinFocalLength() {
            return minFocalLength;
        }

        public int getFocalLengthStep() {
            return focalLengthStep;
        }
    }

    /** What a thermal camera is: its sensor size and top frame rate. */
    public static class ThermalProfile {
        private final int resolutionWidth;
        private final int resolutionHeight;
        private final int frameRateUpperBound;

        /**
         * Width, height and frame-rate bound are stored as given, with no checks on sign or size.
         */
        public ThermalProfile(int resolutionWidth, int resolutionHeight, int frameRateUpperBound) {
            this.resolutionWidth = resolutionWidth;
            this.resolutionHeight = resolutionHeight;
            this.frameRateUpperBound = frameRateUpperBound;
        }

        public int getResolutionWidth() {
            return resolutionWidth;
        }

        public int getResolutionHeight() {
            return resolutionHeight;
        }

        public int getFrameRateUpperBound() {
            return frameRateUpperBound;
        }
    }
}

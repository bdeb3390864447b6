/*
 * Exposes the aircraft's common state push through one shared instance: each getter asks
 * DataBase.get for one named field with its own fallback, and the coded fields are asked for with
 * enum fallbacks. Each nested enum pairs a constant with the integer the aircraft uses, and its
 * find method maps a raw integer back by scanning values() in declaration order. Any integer with
 * no constant falls through to OTHER, so find never returns null and never throws.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The aircraft's common state push: position, height, speeds, attitude, motors, flight state,
 * go-home status, battery warning and the drone type.
 */
public class DataOsdGetPushCommon extends DataBase {

    /**
     * Built once when the class loads, so every getInstance caller reads the same object.
     */
    private static final DataOsdGetPushCommon INSTANCE = new DataOsdGetPushCommon();

    public static DataOsdGetPushCommon getInstance() {
        return INSTANCE;
    }

    /** Degrees. */
    public double getLatitude() {
        // The fallback 0.0 is itself a valid coordinate, so the value alone does not show whether
        // a position arrived.
        return get("latitude", 0.0d);
    }

    /** Degrees. */
    public double getLongitude() {
        return get("longitude", 0.0d);
    }

    /** Tenths of a metre above the take-off point. */
    public int getHeight() {
        return get("height", 0);
    }

    /** Tenths of a metre per second. */
    public int getXSpeed() {
        return get("xSpeed", 0);
    }

    /**
     * Y and Z speeds share getXSpeed's fallback of 0, which reads as no motion on that axis.
     */
    public int getYSpeed() {
        return get("ySpeed", 0);
    }

    public int getZSpeed() {
        return get("zSpeed", 0);
    }

    /** Tenths of a degree. */
    public int getPitch() {
        return get("pitch", 0);
    }

    /**
     * Roll and yaw share getPitch's fallback of 0, a level attitude.
     */
    public int getRoll() {
        return get("roll", 0);
    }

    public int getYaw() {
        return get("yaw", 0);
    }

    /**
     * The fallback Manula is the state coded 0, the first constant of FLYC_STATE.
     */
    public FLYC_STATE getFlycState() {
        return get("flycState", FLYC_STATE.Manula);
    }

    public FLIGHT_ACTION getFlightAction() {
        return get("flightAction", FLIGHT_ACTION.NONE);
    }

    public GOHOME_STATUS getGohomeStatus() {
        return get("gohomeStatus", GOHOME_STATUS.STANDBY);
    }

    public MODE_CHANNEL getModeChannel() {
        // The fallback is CHANNEL_P, coded 1, not the first constant CHANNEL_A.
        return get("modeChannel", MODE_CHANNEL.CHANNEL_P);
    }

    public DroneType getDroneType() {
        // The fallback Unknown (0) differs from OTHER (255), which find gives for unlisted codes.
        return get("droneType", DroneType.Unknown);
    }

    public boolean isMotorUp() {
        return get("motorUp", false);
    }

    /** 0 on the ground, 1 motors on at the ground, 2 flying. */
    public int groundOrSky() {
        // An int rather than a boolean because it carries three cases, not the two that isMotorUp
        // gives.
        return get("groundOrSky", 0);
    }

    public boolean getCompassError() {
        return get("compassError", false);
    }

    public boolean isVisionUsed() {
        return get("visionUsed", false);
    }

    public boolean isImuPreheatd() {
        // The only flag here whose fallback is true, so by default callers see the IMU as
        // preheated.
        return get("imuPreheatd", true);
    }

    public boolean getWaveError() {
        return get("waveError", false);
    }

    public boolean isSwaveWork() {
        return get("swaveWork", false);
    }

    /** Tenths of a metre. */
    public int getSwaveHeight() {
        return get("swaveHeight", 0);
    }

    /** Seconds flown. */
    public int getFlyTime() {
        return get("flyTime", 0);
    }

    public int getGpsNum() {
        return get("gpsNum", 0);
    }

    public int getGpsLevel() {
        return get("gpsLevel", 0);
    }

    /** 0 none, 1 below the low threshold, 2 below the serious one. */
    public int getVoltageWarning() {
        return get("voltageWarning", 0);
    }

    public boolean getMotorError() {
        return get("motorError", false);
    }

    public boolean getBarometerError() {
        return get("barometerError", false);
    }

    /** A fault of the accelerometer or gyroscope. */
    public boolean getSensorError() {
        return get("sensorError", false);
    }

    /** The flight controller lost contact with another module. */
    public boolean getCommunicationError() {
        return get("communicationError", false);
    }

    /**
     * The codes are sparse (18 to 22, 24, 28 to 30 and others have no constant), so find scans
     * instead of indexing by ordinal: find(23) gives Atti_Limited, while find(18) falls through to
     * OTHER.
     */
    public enum FLYC_STATE {
        Manula(0),
        Atti(1),
        Atti_CL(2),
        Atti_Hover(3),
        Hover(4),
        GPS_Blake(5),
        GPS_Atti(6),
        GPS_CL(7),
        GPS_HomeLock(8),
        GPS_HotPoint(9),
        AssitedTakeoff(10),
        AutoTakeoff(11),
        AutoLanding(12),
        AttiLangding(13),
        NaviGo(14),
        GoHome(15),
        ClickGo(16),
        Joystick(17),
        Atti_Limited(23),
        GPS_FollowMe(25),
        ActiveTrack(26),
        TapFly(27),
        SPORT(31),
        NOVICE(32),
        ConfirmLanding(34),
        TERRAIN_TRACKING(35),
        TRIPOD_GPS(38),
        TRACK_HEADLOCK(39),
        MotorsJustStarted(41),
        NaviMissionFollow(42),
        NaviSubMode_Tracking(43),
        NaviSubMode_Pointing(44),
        /**
         * Also what find returns for every unlisted code, so find(100) and find(99) both give
         * OTHER.
         */
        OTHER(100);

        private final int data;

        FLYC_STATE(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        /**
         * Compares just the numeric code; find matches through it.
         */
        public boolean _equals(int value) {
            return data == value;
        }

        /**
         * A linear scan over values(), which copies the 33 constants into a new array on each
         * call, so a miss costs 33 comparisons.
         */
        public static FLYC_STATE find(int value) {
            for (FLYC_STATE state : values()) {
                if (state._equals(value)) {
                    return state;
                }
            }
            return OTHER;
        }
    }

    /**
     * find(12) gives APP_AUTO_GOHOME; codes 1, 2 and 4 to 11 have no constant and give OTHER.
     */
    public enum FLIGHT_ACTION {
        NONE(0),
        SMART_POWER_GOHOME(3),
        APP_AUTO_GOHOME(12),
        APP_AUTO_LANDING(13),
        APP_AUTO_TAKEOFF(14),
        OUTOF_CONTROL_GOHOME(15),
        OTHER(100);

        private final int data;

        FLIGHT_ACTION(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        public static FLIGHT_ACTION find(int value) {
            for (FLIGHT_ACTION action : values()) {
                if (action.data == value) {
                    return action;
                }
            }
            return OTHER;
        }
    }

    /**
     * Codes 1 and 2 have no constant, so find maps them to OTHER, the same result as 100.
     */
    public enum GOHOME_STATUS {
        STANDBY(0),
        ASCENDING(3),
        CRUISE(4),
        OTHER(100);

        private final int data;

        GOHOME_STATUS(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        public static GOHOME_STATUS find(int value) {
            for (GOHOME_STATUS status : values()) {
                if (status.data == value) {
                    return status;
                }
            }
            return OTHER;
        }
    }

    /** The position of the remote controller's flight mode switch. */
    public enum MODE_CHANNEL {
        /**
         * OTHER is coded 255 here, not 100 as in the other enums of this class, so find(100)
         * reaches OTHER by falling through rather than by a match.
         */
        CHANNEL_A(0),
        CHANNEL_P(1),
        CHANNEL_F(2),
        OTHER(255);

        private final int data;

        MODE_CHANNEL(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        public static MODE_CHANNEL find(int value) {
            for (MODE_CHANNEL channel : values()) {
                if (channel.data == value) {
                    return channel;
                }
            }
            return OTHER;
        }
    }

    /**
     * find(0) gives Unknown, while find(5) gives OTHER because 5 is unlisted; NoFlyc (100) matches
     * exactly and does not fall through.
     */
    public enum DroneType {
        Unknown(0),
        Inspire(1),
        P3S(2),
        P3X(3),
        P3C(4),
        ACEONE(6),
        WKM(7),
        NAZA(8),
        A2(9),
        A3(10),
        P4(11),
        Mammoth(12),
        M600(14),
        P3W(15),
        N3(17),
        M100(18),
        wm220(21),
        P4P(24),
        M200(25),
        Inspire2(26),
        P4A(27),
        M210(28),
        Spark(29),
        M210RTK(30),
        NoFlyc(100),
        OTHER(255);

        private final int data;

        DroneType(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        public static DroneType find(int value) {
            for (DroneType type : values()) {
                if (type.data == value) {
                    return type;
                }
            }
            return OTHER;
        }
    }
}

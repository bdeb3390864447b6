// Part of the aircraft stand-in (see SimulatedAircraft): the missions that the aircraft's flight
// controller flies itself, Follow Me and hotpoint. It stands in for the aircraft's mission engine: it
// takes the mission commands, moves the aircraft through the flight controller part in simulated
// time, and reports each mission's progress as its status push.
package simulator;

import dji.common.error.DJIMissionError;
import dji.common.mission.hotpoint.HotpointHeading;
import dji.common.mission.hotpoint.HotpointStartPoint;
import dji.midware.callback.DataCallback;
import dji.midware.data.manager.P3.DataBase;
import dji.midware.data.model.P3.DataFlycGetHotpointMission;
import dji.midware.data.model.P3.DataFlycGetPushFollowMeStatus;
import dji.midware.data.model.P3.DataFlycGetPushHotpointStatus;
import dji.midware.data.model.P3.DataFlycMissionCommand;
import dji.midware.data.model.P3.DataFlycPauseHotpoint;
import dji.midware.data.model.P3.DataFlycResetHotpointHeading;
import dji.midware.data.model.P3.DataFlycSetHotpointParams;
import dji.midware.data.model.P3.DataFlycStartFollowMe;
import dji.midware.data.model.P3.DataFlycStartHotpoint;
import dji.midware.data.model.P3.DataFlycStopFollowMe;
import dji.midware.data.model.P3.DataFlycStopHotpoint;
import dji.midware.data.model.P3.DataFlycUpdateFollowMeTarget;
import dji.midware.data.model.P3.DataOsdGetPushCommon.FLYC_STATE;

/**
 * The mission engine of the simulated aircraft ("Mission", index 0; it has no keys of its own).
 * <p>
 * A mission starts only while the aircraft flies with navigation mode on (the FlightController key
 * NavigationModeEnabled), one at a time, and not while it takes off, lands or goes home. Follow Me climbs or descends to its altitude and flies
 * to the target it was last given. A hotpoint mission flies to its start point on the circle at its
 * altitude, then orbits at the angular velocity (clockwise seen from above, or not), moving to a
 * new radius at {@value #RADIUS_SPEED} m/s; the orbit's speed is at most {@value #MAX_ORBIT_SPEED}
 * m/s. A mission ends when the aircraft stops flying or leaves the mission's flight state (it goes
 * home, lands, takes virtual sticks, ...); after a stop it hovers. Time runs as the flight controller's: every
 * {@link SimulatedFlightController#STEP_MILLIS} ms, {@link SimulatedFlightController#STEP_SECONDS}
 * s of the aircraft's time, and each step is pushed.
 */
public class SimulatedMissions extends SimulatedPart {

    static final double FOLLOW_SPEED = 10.0;
    static final double APPROACH_SPEED = 10.0;
    static final double VERTICAL_SPEED = 4.0;
    static final double RADIUS_SPEED = 2.0;
    static final double MAX_ORBIT_SPEED = 10.0;
    static final double METERS_PER_DEGREE = SimulatedFlightController.METERS_PER_DEGREE;
    private static final int SENDER = 0;

    private boolean following;
    private double targetLatitude;
    private double targetLongitude;
    private double followAltitude;

    private boolean orbiting;
    private boolean approaching;
    private boolean paused;
    private double centerLatitude;
    private double centerLongitude;
    private double orbitAltitude;
    private double radius;
    private double currentRadius;
    /** Degrees per second; positive turns as the mission's direction says. */
    private float angularVelocity;
    private boolean clockwise;
    private HotpointStartPoint startPoint;
    private HotpointHeading heading;
    private double initialHeading;
    /** Bearing of the aircraft from the hotpoint, degrees from north. */
    private double bearing;
    private boolean ticking;

    public SimulatedMissions(SimulatedAircraft aircraft) {
        super(aircraft, "Mission", 0);
    }

    private SimulatedFlightController fc() {
        return aircraft.getPart("FlightController", 0);
    }

    @Override
    public synchronized void reportAll() {
        pushFollowMe();
        pushHotpoint();
    }

    // ---- Commands ----

    @Override
    public synchronized boolean handle(DataBase command, DataCallback callback) {
        if (!(command instanceof DataFlycMissionCommand) || fc() == null) {
            return false;
        }
        DataFlycMissionCommand missionCommand = (DataFlycMissionCommand) command;
        DJIMissionError error;
        if (command instanceof DataFlycStartFollowMe) {
            error = startFollowMe((DataFlycStartFollowMe) command);
        } else if (command instanceof DataFlycStopFollowMe) {
            error = following ? null : DJIMissionError.NO_MISSION_RUNNING;
            following = false;
        } else if (command instanceof DataFlycUpdateFollowMeTarget) {
            error = following ? null : DJIMissionError.NO_MISSION_RUNNING;
            if (error == null) {
                targetLatitude = ((DataFlycUpdateFollowMeTarget) command).getLatitude();
                targetLongitude = ((DataFlycUpdateFollowMeTarget) command).getLongitude();
            }
        } else if (command instanceof DataFlycStartHotpoint) {
            error = startHotpoint((DataFlycStartHotpoint) command);
        } else if (!orbiting) {
            error = DJIMissionError.NO_MISSION_RUNNING;
        } else if (command instanceof DataFlycStopHotpoint) {
            error = null;
            orbiting = false;
        } else if (command instanceof DataFlycPauseHotpoint) {
            boolean pause = ((DataFlycPauseHotpoint) command).isPause();
            error = pause == paused ? (pause ? DJIMissionError.MISSION_ALREADY_PAUSED : DJIMissionError.MISSION_NOT_PAUSED) : null;
            paused = pause;
        } else if (command instanceof DataFlycSetHotpointParams) {
            error = setHotpointParams((DataFlycSetHotpointParams) command);
        } else if (command instanceof DataFlycResetHotpointHeading) {
            error = null;
            fc().setHeading(initialHeading);
        } else if (command instanceof DataFlycGetHotpointMission) {
            error = null;
            ((DataFlycGetHotpointMission) command).setReply(centerLatitude, centerLongitude, orbitAltitude, radius,
                    angularVelocity, clockwise, startPoint, heading);
        } else {
            return false;
        }
        missionCommand.setErrorCode(error == null ? 0 : error.getErrorCode());
        callback.onSuccess(command);
        if (error == null) {
            if (!following && !orbiting) {
                hover();
            }
            pushFollowMe();
            pushHotpoint();
            keepTicking();
        }
        return true;
    }

    private DJIMissionError canStart() {
        if (!Boolean.TRUE.equals(fc().values.get("NavigationModeEnabled"))) {
            return DJIMissionError.NAVIGATION_MODE_DISABLED;
        }
        if (!fc().isFlying()) {
            return DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR;
        }
        FLYC_STATE state = fc().getFlycState();
        return following || orbiting || state == FLYC_STATE.AutoTakeoff || state == FLYC_STATE.AutoLanding
                || state == FLYC_STATE.GoHome ? DJIMissionError.MISSION_CONFLICT : null;
    }

    private DJIMissionError startFollowMe(DataFlycStartFollowMe command) {
        DJIMissionError error = canStart();
        if (error != null) {
            return error;
        }
        if (command.getAltitude() < 0 || command.getAltitude() > 500) {
            return DJIMissionError.MISSION_PARAMETERS_INVALID;
        }
        following = true;
        targetLatitude = command.getLatitude();
        targetLongitude = command.getLongitude();
        followAltitude = command.getAltitude();
        fc().setFlycState(FLYC_STATE.GPS_FollowMe);
        return null;
    }

    private DJIMissionError startHotpoint(DataFlycStartHotpoint command) {
        DJIMissionError error = canStart();
        if (error != null) {
            return error;
        }
        if (!inRange(command.getRadius()) || !inRange(command.getAltitude())
                || !orbitable(command.getRadius(), command.getAngularVelocity())
                || command.getStartPoint() == null || command.getStartPoint() == HotpointStartPoint.UNKNOWN
                || command.getHeading() == null || command.getHeading() == HotpointHeading.UNKNOWN) {
            return DJIMissionError.MISSION_PARAMETERS_INVALID;
        }
        orbiting = true;
        approaching = true;
        paused = false;
        centerLatitude = command.getLatitude();
        centerLongitude = command.getLongitude();
        orbitAltitude = command.getAltitude();
        radius = command.getRadius();
        angularVelocity = command.getAngularVelocity();
        clockwise = command.isClockwise();
        startPoint = command.getStartPoint();
        heading = command.getHeading();
        initialHeading = fc().getHeading();
        bearing = startBearing();
        currentRadius = distance(centerLatitude, centerLongitude, fc().getLatitude(), fc().getLongitude());
        fc().setFlycState(FLYC_STATE.GPS_HotPoint);
        return null;
    }

    /** After a mission the aircraft hovers where it is. */
    private void hover() {
        FLYC_STATE state = fc().getFlycState();
        if (fc().isFlying() && (state == FLYC_STATE.GPS_FollowMe || state == FLYC_STATE.GPS_HotPoint)) {
            fc().setFlying(true);
        }
    }

    private DJIMissionError setHotpointParams(DataFlycSetHotpointParams command) {
        double newRadius = command.getRadius() != null ? command.getRadius() : radius;
        float newVelocity = command.getAngularVelocity() != null ? command.getAngularVelocity() : angularVelocity;
        if (!inRange(newRadius) || !orbitable(newRadius, newVelocity)) {
            return DJIMissionError.MISSION_PARAMETERS_INVALID;
        }
        radius = newRadius;
        angularVelocity = newVelocity;
        return null;
    }

    private static boolean inRange(double value) {
        return value >= 5 && value <= 500;
    }

    private static boolean orbitable(double radius, float angularVelocity) {
        return Math.toRadians(Math.abs(angularVelocity)) * radius <= MAX_ORBIT_SPEED;
    }

    private double startBearing() {
        switch (startPoint) {
            case NORTH:
                return 0;
            case EAST:
                return 90;
            case SOUTH:
                return 180;
            case WEST:
                return 270;
            default:
                return bearingFromCenter();
        }
    }

    // ---- Simulated time ----

    private void keepTicking() {
        if (!ticking && (following || orbiting) && aircraft.isConnected()) {
            ticking = true;
            aircraft.schedule(new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            }, SimulatedFlightController.STEP_MILLIS);
        }
    }

    private synchronized void tick() {
        ticking = false;
        if (!aircraft.isConnected() || (!following && !orbiting)) {
            return;
        }
        if (!fc().isFlying() || fc().getFlycState() != (following ? FLYC_STATE.GPS_FollowMe : FLYC_STATE.GPS_HotPoint)) {
            // The mission ends with the flight, or when the aircraft does something else (goes home, lands, ...).
            following = false;
            orbiting = false;
        } else if (following) {
            follow(SimulatedFlightController.STEP_SECONDS);
        } else if (!paused) {
            orbit(SimulatedFlightController.STEP_SECONDS);
        }
        pushFollowMe();
        pushHotpoint();
        keepTicking();
    }

    private void follow(double dt) {
        flyTowards(targetLatitude, targetLongitude, FOLLOW_SPEED * dt);
        climbTowards(followAltitude, dt);
    }

    private void orbit(double dt) {
        climbTowards(orbitAltitude, dt);
        if (approaching) {
            double north = radius * Math.cos(Math.toRadians(bearing));
            double east = radius * Math.sin(Math.toRadians(bearing));
            double latitude = centerLatitude + north / METERS_PER_DEGREE;
            double longitude = centerLongitude + east / metersPerLongitudeDegree(centerLatitude);
            approaching = !flyTowards(latitude, longitude, APPROACH_SPEED * dt)
                    || Math.abs(fc().getAltitude() - orbitAltitude) > 0.01;
            currentRadius = distance(centerLatitude, centerLongitude, fc().getLatitude(), fc().getLongitude());
            return;
        }
        double step = RADIUS_SPEED * dt;
        currentRadius = Math.abs(radius - currentRadius) <= step ? radius : currentRadius + Math.signum(radius - currentRadius) * step;
        bearing = (bearing + (clockwise ? 1 : -1) * angularVelocity * dt + 360) % 360;
        double north = currentRadius * Math.cos(Math.toRadians(bearing));
        double east = currentRadius * Math.sin(Math.toRadians(bearing));
        // Each step places the aircraft straight onto its new point on the circle, with no
        // acceleration, wind or drift, unlike a real aircraft, which has to speed up, turn and
        // correct to hold an orbit.
        fc().setLocation(centerLatitude + north / METERS_PER_DEGREE,
                centerLongitude + east / metersPerLongitudeDegree(centerLatitude));
        Double face = faceFor(bearing);
        if (face != null) {
            fc().setHeading(face);
        }
    }

    /** The heading the mission gives the aircraft at a bearing, or null when the pilot has it. */
    private Double faceFor(double bearing) {
        double forwards = bearing + ((clockwise ? 1 : -1) * angularVelocity >= 0 ? 90 : -90);
        switch (heading) {
            case ALONG_CIRCLE_LOOKING_FORWARDS:
                return forwards;
            case ALONG_CIRCLE_LOOKING_BACKWARDS:
                return forwards + 180;
            case TOWARDS_HOT_POINT:
                return bearing + 180;
            case AWAY_FROM_HOT_POINT:
                return bearing;
            case USING_INITIAL_HEADING:
                return initialHeading;
            default:
                return null;
        }
    }

    /** Moves the aircraft at most a distance towards a position; true once there. */
    private boolean flyTowards(double latitude, double longitude, double most) {
        double fromLatitude = fc().getLatitude();
        double fromLongitude = fc().getLongitude();
        double distance = distance(fromLatitude, fromLongitude, latitude, longitude);
        if (distance <= most) {
            fc().setLocation(latitude, longitude);
            return true;
        }
        double share = most / distance;
        // The aircraft moves at its full speed from the first step and stops dead on arrival,
        // unlike a real aircraft, which accelerates and brakes.
        fc().setLocation(fromLatitude + (latitude - fromLatitude) * share, fromLongitude + (longitude - fromLongitude) * share);
        return false;
    }

    private void climbTowards(double altitude, double dt) {
        double height = fc().getAltitude();
        double step = VERTICAL_SPEED * dt;
        if (Math.abs(altitude - height) > 0.001) {
            fc().setAltitude(Math.abs(altitude - height) <= step ? altitude : height + Math.signum(altitude - height) * step);
        }
    }

    private double bearingFromCenter() {
        double north = (fc().getLatitude() - centerLatitude) * METERS_PER_DEGREE;
        double east = (fc().getLongitude() - centerLongitude) * metersPerLongitudeDegree(centerLatitude);
        return (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
    }

    private static double metersPerLongitudeDegree(double latitude) {
        return METERS_PER_DEGREE * Math.cos(Math.toRadians(latitude));
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double north = (lat2 - lat1) * METERS_PER_DEGREE;
        double east = (lon2 - lon1) * metersPerLongitudeDegree(lat1);
        return Math.sqrt(north * north + east * east);
    }

    private void pushFollowMe() {
        if (aircraft.isConnected() && fc() != null) {
            DataFlycGetPushFollowMeStatus.getInstance().push(SENDER, "running", following, "horizontalDistance",
                    following ? (float) distance(fc().getLatitude(), fc().getLongitude(), targetLatitude, targetLongitude) : 0f);
        }
    }

    private void pushHotpoint() {
        if (aircraft.isConnected()) {
            DataFlycGetPushHotpointStatus.getInstance().push(SENDER, "running", orbiting, "paused", orbiting && paused,
                    "currentRadius", orbiting ? (float) currentRadius : 0f);
        }
    }
}

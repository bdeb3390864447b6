package dji.midware.data.model.P3;

/**
 * Turns the aircraft back to the heading of the hotpoint mission.
 */
public class DataFlycResetHotpointHeading extends DataFlycMissionCommand {
}

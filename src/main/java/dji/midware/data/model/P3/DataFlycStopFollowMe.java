package dji.midware.data.model.P3;

/**
 * Stops Follow Me.
 */
public class DataFlycStopFollowMe extends DataFlycMissionCommand {
}

package dji.midware.data.model.P3;

/**
 * Stops the hotpoint mission; the aircraft hovers where it is.
 */
public class DataFlycStopHotpoint extends DataFlycMissionCommand {
}

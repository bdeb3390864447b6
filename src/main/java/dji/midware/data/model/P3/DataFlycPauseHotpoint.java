/*
 * Carries one flag, true to pause and false to resume, set through a setter that returns this; it
 * starts false.
 */
package dji.midware.data.model.P3;

/**
 * Pauses the hotpoint mission, or resumes it.
 */
public class DataFlycPauseHotpoint extends DataFlycMissionCommand {

    private boolean pause;

    public DataFlycPauseHotpoint setPause(boolean pause) {
        this.pause = pause;
        return this;
    }

    public boolean isPause() {
        return pause;
    }
}

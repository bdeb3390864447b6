/*
 * Checks MissionStatus.Builder's rules on the current state and that built statuses compare by
 * value. The builder is reused, so each build reflects every setter called so far. The last two
 * comparisons first change the payload, then set it to null and change the current state.
 */
package dji.internal.state.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import dji.common.error.DJIError;
import dji.common.mission.MissionEvent;
import dji.common.mission.MissionState;

public class MissionStatusTest {

    /**
     * The refusal may come from the setter itself; any runtime exception passes.
     */
    @Test(expected = RuntimeException.class)
    public void theBuilderRefusesANullCurrentState() {
        new MissionStatus.Builder().setCurrentState(null);
    }

    @Test(expected = RuntimeException.class)
    public void theBuilderRefusesToBuildWithoutACurrentState() {
        // A builder given only an event still lacks the required current state.
        new MissionStatus.Builder(MissionEvent.EXECUTION_STARTED).build();
    }

    @Test
    public void equalStatusesAreEqualAndHashAlike() {
        MissionStatus.Builder builder = new MissionStatus.Builder(MissionEvent.EXECUTION_STOPPED)
                .setPreviousState(MissionState.UNKNOWN)
                .setCurrentState(MissionState.NOT_READY)
                .setError(DJIError.COMMON_TIMEOUT);
        MissionStatus a = builder.build();
        MissionStatus b = builder.build();
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // One differing field, here the payload, is enough to break equality.
        assertNotEquals(a, builder.setPayload("data").build());
        assertNotEquals(a, builder.setPayload(null).setCurrentState(MissionState.UNKNOWN).build());
    }
}

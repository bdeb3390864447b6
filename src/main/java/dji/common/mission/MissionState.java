/*
 * Base value type for mission states; a state is identified only by its name.
 */
package dji.common.mission;

/**
 * A named mission state. States are equal by name, so a public state of a mission kind equals the
 * internal state of the same name.
 */
public class MissionState {

    public static final MissionState UNKNOWN = new MissionState("UNKNOWN");
    public static final MissionState NOT_READY = new MissionState("NOT_READY");

    private final String name;

    /**
     * Protected, so only subclasses and this package create states. A null name makes equals and
     * hashCode throw.
     */
    protected MissionState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Only names are compared and the subclass is ignored: MissionState.UNKNOWN equals
        // FollowMeMissionState.UNKNOWN.
        return o instanceof MissionState && name.equals(((MissionState) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

/*
 * Holds two optional orbit values as boxed Floats, set through setters that return this for
 * chaining.
 */
package dji.midware.data.model.P3;

/**
 * Changes the orbit of the hotpoint mission in execution: the radius or the angular velocity (null
 * keeps the value).
 */
public class DataFlycSetHotpointParams extends DataFlycMissionCommand {

    /**
     * Both start null, so a command built with setRadius(20f) alone carries a radius of 20 and
     * leaves the angular velocity unchanged.
     */
    private Float radius;
    private Float angularVelocity;

    public DataFlycSetHotpointParams setRadius(Float radius) {
        this.radius = radius;
        return this;
    }

    public DataFlycSetHotpointParams setAngularVelocity(Float angularVelocity) {
        this.angularVelocity = angularVelocity;
        return this;
    }

    public Float getRadius() {
        return radius;
    }

    /** Degrees per second; a negative value turns the other way. */
    public Float getAngularVelocity() {
        return angularVelocity;
    }
}

/*
 * Both fields are final and set once by the constructor; Number lets integer and floating-point
 * values share one type.
 */
package dji.midware.data.params.P3;

/**
 * One flight-controller parameter and the value the aircraft last reported for it.
 */
public class ParamInfo {

    public final String name;
    public final Number value;

    public ParamInfo(String name, Number value) {
        this.name = name;
        this.value = value;
    }
}

/*
 * Pairs a port's mode with its PWM duty ratio, both fixed at construction. The constructor checks
 * neither argument, so a null mode or an out-of-range ratio is kept as given.
 */
package dji.common.flightcontroller;

/**
 * The mode and value of one onboard IO port.
 */
public class IOStateOnBoard {

    private final IOMode ioMode;
    private final int dutyRatioOfPWM;

    public IOStateOnBoard(IOMode ioMode, int dutyRatioOfPWM) {
        this.ioMode = ioMode;
        this.dutyRatioOfPWM = dutyRatioOfPWM;
    }

    public IOMode getIoMode() {
        return ioMode;
    }

    /** 0 to 1000, in PWM mode. */
    public int getDutyRatioOfPWM() {
        return dutyRatioOfPWM;
    }
}

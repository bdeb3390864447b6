/*
 * Holds one diagnostics report: a code, a reason, a suggested solution and a component index. It
 * has value equality, so reports can be compared or kept in sets, and lists of them are delivered
 * through DiagnosticsInformationCallback.
 */
package dji.sdk.base;

import java.util.List;
import java.util.Objects;

public class DJIDiagnostics {

    private final int code;

    private final String reason;

    private final String solution;

    private final int componentIndex;

    /**
     * Index 0 is used for the default, or only, instance of a component.
     */
    public DJIDiagnostics(int code, String reason, String solution) {
        this(code, reason, solution, 0);
    }

    public DJIDiagnostics(int code, String reason, String solution, int componentIndex) {
        this.code = code;
        this.reason = reason;
        this.solution = solution;
        this.componentIndex = componentIndex;
    }

    /**
     * Get the diagnostics code
     */
    public int getCode() {
        return code;
    }

    /**
     * Get the diagnostics reason
     */
    public String getReason() {
        return reason;
    }

    /**
     * Get the suggested solution
     */
    public String getSolution() {
        return solution;
    }

    /**
     * Get component index
     */
    public int getComponentIndex() {
        return componentIndex;
    }

    @Override
    public boolean equals(Object obj) {
        // Two reports are equal only when all four fields match; a null reason or solution equals
        // only null.
        return (obj instanceof DJIDiagnostics)
                && ((DJIDiagnostics) obj).code == code
                && Objects.equals(reason, ((DJIDiagnostics) obj).getReason())
                && Objects.equals(solution, ((DJIDiagnostics) obj).getSolution())
                && componentIndex == ((DJIDiagnostics) obj).getComponentIndex();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals with multiplier 31, so equal reports hash alike; null
        // strings count as 0.
        return 31 * (31 * (31 * code + componentIndex) + (reason != null ? reason.hashCode() : 0)) + (solution != null ? solution.hashCode() : 0);
    }

    /**
     * Callback to receive diagnostics updates
     */
    public interface DiagnosticsInformationCallback {

        void onUpdate(List<DJIDiagnostics> infos);
    }
}

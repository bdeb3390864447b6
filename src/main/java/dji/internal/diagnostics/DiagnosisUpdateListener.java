/*
 * Told by a handler's refresh after its stored diagnostics have changed; it is never called when a
 * new reading matches the old one.
 */
package dji.internal.diagnostics;

public interface DiagnosisUpdateListener {
    void onDiagnosisUpdate();
}

/*
 * Gathers the current diagnostic lists of the given handlers, in handler order, into one list and
 * delivers it to the callback on the main thread through MainThreadDispatcher.
 */
package dji.internal.diagnostics;

import java.util.ArrayList;
import java.util.List;

import dji.internal.dispatch.MainThreadDispatcher;
import dji.sdk.base.DJIDiagnostics;

/**
 * Gathers the diagnostics that the handlers show and hands the list to the callback.
 */
public class DiagnosticsDispatcher {

    private static final DiagnosticsDispatcher INSTANCE = new DiagnosticsDispatcher();

    public static DiagnosticsDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(List<DiagnosticsBaseHandler> handlers, final DJIDiagnostics.DiagnosticsInformationCallback callback) {
        // With either argument null, nothing is gathered and the callback is never called.
        if (callback == null || handlers == null) {
            return;
        }
        // Built on the caller's thread from copies, so the list the main thread hands on no longer
        // changes as handlers refresh.
        final List<DJIDiagnostics> infos = new ArrayList<DJIDiagnostics>();
        for (DiagnosticsBaseHandler handler : handlers) {
            infos.addAll(handler.getDiagnosisList());
        }
        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                callback.onUpdate(infos);
            }
        });
    }
}

/*
 * Base of the per-area diagnostic handlers: each registers on the EventBus when built and
 * recomputes its diagnostics on every common push. compute runs the subclass's diagnose into a
 * fresh ordered set. refresh swaps the stored set only when the result differs, then calls the
 * listener. getDiagnosisList hands out copies of that set. A handler stays subscribed until
 * destroy is called.
 */
package dji.internal.diagnostics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import dji.midware.data.manager.P3.DataBase;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.midware.util.SenderIdUtil;
import dji.sdk.base.DJIDiagnostics;

/**
 * Watches the aircraft's pushes for one area and holds a diagnostic while a fault shows there. The
 * listener is told when the diagnostics shown change. A handler reads again at each common push of
 * the flight controller, the push they all read, not at the aircraft's other pushes.
 */
public abstract class DiagnosticsBaseHandler {

    /**
     * May be null; refresh then updates the stored set without telling anyone.
     */
    protected final DiagnosisUpdateListener listener;
    /** The index of the component watched; its pushes come from SenderIdUtil.getSenderId(index). */
    protected final int index;
    /**
     * Null until the first reading that speaks for the watched component; afterwards an
     * unmodifiable set that refresh replaces whole, under the lock on this.
     */
    private Set<DJIDiagnostics> diagnoses;

    protected DiagnosticsBaseHandler(DiagnosisUpdateListener listener) {
        this(listener, 0);
    }

    protected DiagnosticsBaseHandler(DiagnosisUpdateListener listener, int index) {
        this.listener = listener;
        this.index = index;
        // Registered here, so every handler hears pushes from the moment it is built until
        // destroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Adds the diagnostics of the faults that the pushes show now; false when the pushes do not
     * speak for the component watched at the moment (the diagnostics shown stay).
     */
    protected abstract boolean diagnose(Set<DJIDiagnostics> found);

    /**
     * Computes lazily on the first call. While the pushes are still not from the watched
     * component, compute gives null again and the next call retries.
     */
    public synchronized List<DJIDiagnostics> getDiagnosisList() {
        if (diagnoses == null) {
            diagnoses = compute();
        }
        // A fresh list every time, so callers may change it; an empty one while nothing has been
        // read.
        return diagnoses == null ? new ArrayList<DJIDiagnostics>() : new ArrayList<DJIDiagnostics>(diagnoses);
    }

    /**
     * Called by the EventBus on its background thread for every common push, whichever component
     * sent it; isFromWatched filters afterwards.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataOsdGetPushCommon push) {
        refresh();
    }

    /**
     * Reads the pushes again and tells the listener when the diagnostics changed.
     */
    protected void refresh() {
        // Reads outside the lock, so the monitor is not held while pushes are read; only the
        // comparison and the swap are locked.
        Set<DJIDiagnostics> found = compute();
        synchronized (this) {
            // Null means the push did not speak for the watched component, so the old set stays.
            // An equal set (Set.equals, by content) means no change and no call.
            if (found == null || found.equals(diagnoses)) {
                return;
            }
            diagnoses = found;
        }
        // Called outside the lock, so a listener that calls getDiagnosisList does not run while
        // the lock is held.
        if (listener != null) {
            listener.onDiagnosisUpdate();
        }
    }

    private Set<DJIDiagnostics> compute() {
        Set<DJIDiagnostics> found = new LinkedHashSet<DJIDiagnostics>();
        // Unmodifiable, so the set that getDiagnosisList copies cannot change under it.
        return diagnose(found) ? Collections.unmodifiableSet(found) : null;
    }

    /**
     * True when a push has come from the component watched, so that its values are its own.
     */
    protected boolean isFromWatched(DataBase push) {
        // Both checks are needed: isGetted rejects a push model that holds no data yet, and the
        // sender id must match the one that SenderIdUtil gives for index.
        return push.isGetted() && push.getSenderId() == SenderIdUtil.getSenderId(index);
    }

    protected DJIDiagnostics diagnosis(int code, String reason, String solution) {
        // Stamps the handler's index on each diagnostic so that callers can tell which component
        // it belongs to.
        return new DJIDiagnostics(code, reason, solution, index);
    }

    public void destroy() {
        // After this the handler gets no more pushes, and its stored diagnostics are frozen.
        EventBus.getDefault().unregister(this);
    }
}

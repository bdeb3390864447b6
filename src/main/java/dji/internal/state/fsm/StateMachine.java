/*
 * Keeps a mission's current state together with a table of the moves allowed from each state.
 * transitionTo changes the state only when the table allows the move, while forceTransitionTo
 * skips the check. The table is built with chained add calls before the machine is used.
 */
package dji.internal.state.fsm;

import dji.common.mission.MissionState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A state machine over mission states: it holds the current state and the allowed transitions.
 */
public class StateMachine {

    /**
     * A source state with no entry has no allowed moves at all.
     */
    private final Map<MissionState, Set<MissionState>> transitions = new HashMap<>();
    /**
     * Volatile so that getCurrentState can read the state without taking the lock.
     */
    private volatile MissionState currentState;

    public StateMachine(MissionState initialState) {
        this.currentState = initialState;
    }

    /**
     * Allows the moves from {@code from} to each of {@code to}.
     */
    public StateMachine add(MissionState from, MissionState... to) {
        // Repeated add calls for one source merge into the same set, and duplicate targets
        // collapse.
        Set<MissionState> targets = transitions.get(from);
        if (targets == null) {
            targets = new HashSet<>();
            transitions.put(from, targets);
        }
        for (MissionState state : to) {
            targets.add(state);
        }
        return this;
    }

    public MissionState getCurrentState() {
        return currentState;
    }

    public synchronized boolean canTransitionTo(MissionState state) {
        Set<MissionState> targets = transitions.get(currentState);
        return targets != null && targets.contains(state);
    }

    /**
     * Checking and moving happen under one lock, so no other thread can change the state in
     * between; when it returns false, the state is unchanged.
     */
    public synchronized boolean transitionTo(MissionState state) {
        if (!canTransitionTo(state)) {
            return false;
        }
        currentState = state;
        return true;
    }

    public synchronized void forceTransitionTo(MissionState state) {
        currentState = state;
    }
}

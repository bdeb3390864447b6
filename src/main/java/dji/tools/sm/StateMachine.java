/*
 * sendMessage puts work on a dedicated HandlerThread. The handler callback gives each message to
 * the current state, then performTransitions applies any pending transitionTo. start must be
 * called to enter the initial state on that thread. A message sent before start is queued ahead of
 * the start step, finds no current state, and is dropped.
 */
package dji.tools.sm;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A flat state machine on its own thread: messages are handled there one at a time by the current
 * state, and a transition asked for while handling a message (or while entering a state) takes
 * place once that is done: the old state exits, then the new one enters.
 */
public class StateMachine {
    private final Handler handler;
    private State initialState;
    private IState currentState;
    private IState destState;

    protected StateMachine(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        // Returning true marks every message as consumed, so Handler.handleMessage is never
        // reached and the result of processMessage is ignored.
        this.handler = new Handler(thread.getLooper(), msg -> {
            // An unhandled message is dropped.
            if (currentState != null) {
                currentState.processMessage(msg);
            }
            performTransitions();
            return true;
        });
    }

    /**
     * A flat machine keeps no list of its states: transitionTo names the next one.
     */
    public final void addState(State state) {
    }

    public final void setInitialState(State initialState) {
        this.initialState = initialState;
    }

    /**
     * Enters the initial state on the machine's thread.
     */
    public void start() {
        handler.post(() -> {
            currentState = initialState;
            if (currentState != null) {
                currentState.enter();
            }
            performTransitions();
        });
    }

    /**
     * Only records the target. Nothing changes until performTransitions runs after the current
     * message or start step, and a second call made before then replaces the first.
     */
    public final void transitionTo(IState destState) {
        this.destState = destState;
    }

    private void performTransitions() {
        // The loop lets transitions chain: if A asks for B and B's enter asks for C, A exits, B
        // enters, B exits and C enters, all before the next message.
        while (destState != null) {
            IState next = destState;
            // Cleared before exit and enter run, so a transitionTo made inside them counts as a
            // new request and is not wiped out.
            destState = null;
            // currentState is still null when start found no initial state, and then there is
            // nothing to exit.
            if (currentState != null) {
                currentState.exit();
            }
            currentState = next;
            next.enter();
        }
    }

    public final void sendMessage(int what) {
        handler.sendMessage(handler.obtainMessage(what));
    }

    public final void sendMessage(int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}

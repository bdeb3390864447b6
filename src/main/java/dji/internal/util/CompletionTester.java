/*
 * Holds the callback and timeout of an operation whose result is confirmed by pushed state, with
 * Verify left to subclasses as the check on that state. KeyHolder names one pending operation by a
 * string and an index.
 */
package dji.internal.util;

import dji.common.util.CommonCallbacks;

/**
 * Waits for the product's state to confirm an operation: the operation's callback is answered when
 * {@link #Verify()} holds for a pushed state, or with a timeout error when the time runs out first.
 */
public abstract class CompletionTester {

    /**
     * Public and replaceable: addCallback overwrites it, so only the last callback set is kept.
     */
    public CommonCallbacks.CompletionCallback completionCallback;
    private final int timeoutMillis;

    /**
     * The holder keys the tester in BaseComponent's map; the tester itself does not use it.
     */
    public CompletionTester(CommonCallbacks.CompletionCallback callback, int timeoutMillis, KeyHolder keyHolder) {
        this.completionCallback = callback;
        this.timeoutMillis = timeoutMillis;
    }

    public void addCallback(CommonCallbacks.CompletionCallback callback) {
        this.completionCallback = callback;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public abstract boolean Verify();

    /**
     * Names a pending operation of one component: equal by name and index.
     */
    public static class KeyHolder {
        private final String name;
        private final int index;

        public KeyHolder(String name, int index) {
            this.name = name;
            this.index = index;
        }

        @Override
        public boolean equals(Object o) {
            // Matches hashCode, since both use only name and index, so ("a", 0) and ("a", 1) are
            // different keys; name must not be null.
            return o instanceof KeyHolder && ((KeyHolder) o).index == index && ((KeyHolder) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return 31 * name.hashCode() + index;
        }
    }
}

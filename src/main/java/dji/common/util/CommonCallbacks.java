/*
 * Three callback shapes: one with a single result whose error is null on success, and two that
 * split success from failure and carry one value or two.
 */
package dji.common.util;

import dji.common.error.DJIError;

public class CommonCallbacks {

    /**
     * Gets the result of an operation: null on success, else the error.
     */
    public interface CompletionCallback {
        void onResult(DJIError error);
    }

    public interface CompletionCallbackWith<T> {
        void onSuccess(T value);

        void onFailure(DJIError error);
    }

    public interface CompletionCallbackWithTwoParam<X, Y> {
        void onSuccess(X first, Y second);

        void onFailure(DJIError error);
    }
}

/*
 * Carries a command's result: the reply data on success, or a Ccode on failure.
 */
package dji.midware.callback;

import dji.midware.data.config.P3.Ccode;

/**
 * Gets the answer of a command sent to the product.
 */
public interface DataCallback {
    void onSuccess(Object data);

    void onFailure(Ccode ccode);
}

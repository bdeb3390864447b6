/*
 * Receives unwrapped data, where either side may be null, from KeyManager's cache listener.
 */
package dji.keysdk.callback;

import android.support.annotation.Nullable;

/**
 * Told when the value of a key changes.
 */
public interface KeyListener {
    void onValueChange(@Nullable Object oldValue, @Nullable Object newValue);
}

/*
 * Hands out the looper of LooperUtil's shared background thread, which starts on first use.
 */
package dji.midware.util;

import android.os.Looper;

public class BackgroundLooper {

    public static Looper getLooper() {
        return LooperUtil.getBackgroundLooper();
    }
}

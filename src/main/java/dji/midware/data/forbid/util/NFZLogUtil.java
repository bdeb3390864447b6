/*
 * Thin wrappers over android.util.Log under the tag NFZ; String.valueOf turns a null message into
 * the text "null" rather than failing.
 */
package dji.midware.data.forbid.util;

import android.util.Log;

/**
 * The fly-zone log; the saved lines go to the same log.
 */
public class NFZLogUtil {
    private static final String TAG = "NFZ";

    public static void LOGD(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void savedLOGD(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void savedLOGE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

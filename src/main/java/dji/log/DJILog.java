/*
 * Forwards debug and error messages to Android's Log under the given tag, and renders a
 * throwable's stack trace as a string.
 */
package dji.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DJILog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Writes exactly as d(tag, msg) does; the two flags change nothing.
     */
    public static void d(String tag, String msg, boolean saveToFile, boolean printToConsole) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static String exceptionToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}

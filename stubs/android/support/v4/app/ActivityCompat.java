// Stand-in for the Android support library's ActivityCompat, which no registry serves as a jar:
// only the permission check that the code calls, answered by the Context.
package android.support.v4.app;

import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }
}

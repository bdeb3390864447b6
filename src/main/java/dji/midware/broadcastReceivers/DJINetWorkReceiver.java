/*
 * Turns connectivity broadcasts into two EventBus events. register hooks a receiver to a context.
 * Each broadcast is answered by asking FlyZoneUtil whether a network is up now, so the event
 * carries the current state rather than the broadcast's contents.
 */
package dji.midware.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.greenrobot.eventbus.EventBus;

import dji.internal.util.FlyZoneUtil;

/**
 * Follows the device's connectivity broadcasts and posts the network state on the EventBus.
 */
public class DJINetWorkReceiver extends BroadcastReceiver {

    public enum DJINetWorkStatusEvent {
        CONNECT_OK,
        CONNECT_LOSE
    }

    /**
     * The context registered last; calling register again with it is skipped.
     */
    private static Context registeredContext;

    /**
     * Starts following the connectivity broadcasts of a context (once per context).
     */
    public static synchronized void register(Context context) {
        if (context != null && context != registeredContext) {
            registeredContext = context;
            context.registerReceiver(new DJINetWorkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static boolean isConnected(Context context) {
        return FlyZoneUtil.isNetworkAvailable(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Every broadcast posts an event, so subscribers can receive CONNECT_OK several times
            // in a row.
            EventBus.getDefault().post(isConnected(context) ? DJINetWorkStatusEvent.CONNECT_OK : DJINetWorkStatusEvent.CONNECT_LOSE);
        }
    }
}

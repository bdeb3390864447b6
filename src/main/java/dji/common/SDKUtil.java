/*
 * Works out the fly-zone database status and stores it in preferences under
 * "database_update_status". checkRemoteVersion first writes INITIALIZING. Then, if a URL is given,
 * it fetches that URL and maps the parsed record's status when the response arrives.
 * compareAppAndRemoteVersion instead compares a flight-controller version with a database version,
 * taken from its argument or from the local database manager. Both methods write the same key, so
 * whichever result lands last is the stored status; the singleton keeps the last parsed record in
 * a field.
 */
package dji.common;

import android.content.Context;

import com.dji.frame.util.JsonUtil;

import dji.common.flightcontroller.flyzone.FlyZoneDatabaseState;
import dji.log.DJILog;
import dji.midware.data.forbid.db.FlyfrbPolygonMainDbManager;
import dji.midware.net.Requester;
import dji.midware.util.PrefsUtil;
import dji.pilot.flyforbid.zone.ZoneRecord;
import dji.thirdparty.afinal.http.AjaxCallBack;

public class SDKUtil {
    private ZoneRecord zoneRecord;

    public static SDKUtil getInstance(){
        return SDKUtil.LazyHolder.INSTANCE;
    }

    private SDKUtil(){}

    /**
     * INITIALIZING is written before the null check, so a null URL leaves that status in place and
     * sends no request.
     */
    public void checkRemoteVersion(final Context context, String changeUrl,Requester requester){
        PrefsUtil.put(context, "database_update_status", FlyZoneDatabaseState.INITIALIZING.value());
        if(changeUrl==null){
            return;
        }
        requester.get(changeUrl,new AjaxCallBack<String>() {
            @Override
            public void onStart(boolean forceDownload) {

            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onSuccess(String text) {
                // The parsed record replaces any earlier one in the shared field; if parsing gives
                // null, only a log line is written and the stored status is unchanged.
                zoneRecord = JsonUtil.fromJson(text, ZoneRecord.class);
                if (zoneRecord == null) {
                    DJILog.d("VersionState", "get rModel" + text);
                } else {
                    PrefsUtil.put(context, "database_update_status", transformModelStatus(zoneRecord).value());
                    DJILog.d("VersionState", "get rModel status " + zoneRecord.status);
                }
            }

            @Override
            public void onFailure(Throwable t, int i, String strMsg) {
                // A failed request only logs, so the status stays as last written, which is
                // INITIALIZING unless another call wrote something since.
                DJILog.d("VersionState", "checkRemoteVersion on failed: " + strMsg);
            }
        });
    }

    public String compareAppAndRemoteVersion(final Context context,String flightControllerVerison,String dbVerison){
        String dbStr=dbVerison;
        if(dbVerison==null||dbVerison.isEmpty()){
            dbStr= FlyfrbPolygonMainDbManager.getInstance().getVersionStr();
            if(dbStr==null||dbStr.isEmpty()){
                return "00.00.00.00";
            }
        }
        long dbVersionNumber = getVersionNumber(dbStr);
        long flightControllerVersionNumber = getVersionNumber(flightControllerVerison);
        DJILog.d("VersionState", "off line cache db version" + dbVersionNumber);
        DJILog.d("VersionState", "off line flightcontroller version" + flightControllerVersionNumber);
        if (flightControllerVersionNumber < dbVersionNumber) {
            DJILog.d("VersionState", "checkRemoteVersion off line " + FlyZoneDatabaseState.OUT_OF_DATE);
            PrefsUtil.put(context, "database_update_status", FlyZoneDatabaseState.OUT_OF_DATE.value());
        } else {
            DJILog.d("VersionState", "checkRemoteVersion off line " + FlyZoneDatabaseState.UP_TO_DATE);
            PrefsUtil.put(context, "database_update_status", FlyZoneDatabaseState.UP_TO_DATE.value());
        }
        return dbStr;
    }


    /**
     * Status 0 maps to OUT_OF_DATE, 1 to UP_TO_DATE, and any other value to UNKNOWN.
     */
    private FlyZoneDatabaseState transformModelStatus(ZoneRecord zoneRecord) {
        if (zoneRecord.status == 0) {
            return FlyZoneDatabaseState.OUT_OF_DATE;
        } else if (zoneRecord.status == 1) {
            return FlyZoneDatabaseState.UP_TO_DATE;
        } else {
            return FlyZoneDatabaseState.UNKNOWN;
        }
    }
    // Gives each dotted part three digits of one number, so that the numbers compare part by part.
    private long getVersionNumber(String str) {
        long number = 0;
        for (String part : str.split("\\.")) {
            number = number * 1000 + Integer.parseInt(part);
        }
        return number;
    }
    /**
     * Holder class, so the single instance is only built when getInstance is first called.
     */
    private static class LazyHolder {
        private static final SDKUtil INSTANCE = new SDKUtil();
    }
}

/*
 * Manages unlock licences through the server and the SDK cache. loadLicenses checks the account
 * and the serial number on a new thread, fetches the licences and turns them into disabled
 * UnlockLicense objects. It compares their ids with those the aircraft holds, and writes them
 * unless they already match. getLicenses and setLicenseEnabled work through DJIFlyForbidController
 * keys in DJISDKCache. Every result reaches the caller as a DJIFlyForbidError, where null means
 * success.
 */
package dji.internal.logics.whitelist;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import dji.common.DJIFlyForbidError;
import dji.common.error.DJIError;
import dji.internal.geofeature.flyforbid.Utils;
import dji.internal.logics.whitelist.licenses.LicenseType;
import dji.internal.logics.whitelist.licenses.UnlockLicense;
import dji.midware.common.FlightControllerInfo;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.pilot.flyunlimit.DJIFlyUnlimitManager;
import dji.pilot.flyunlimit.callback.LicenseCallbacks;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.CacheHelper;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJIGetCallback;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

/**
 * The licences of the signed-in account: loaded from the unlock server and written to the
 * aircraft, read back from it, and enabled or disabled on it.
 */
public class DJIWhiteListManager {

    /** UnlockLicense[]: the licences that the aircraft holds. */
    public static final String KEY_LICENSES = "Licenses";
    /** Action with UnlockLicense[]: the aircraft keeps these licences, all disabled, in place of its own. */
    public static final String ACTION_WRITE_LICENSES = "WriteLicenses";
    /** Action with the licence id and a Boolean: enables one licence (disabling the others) or disables it. */
    public static final String ACTION_ENABLE_LICENSE = "EnableLicense";

    private static final DJIWhiteListManager INSTANCE = new DJIWhiteListManager();

    public static DJIWhiteListManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the account's licences for the connected flight controller from the server and writes
     * them to the aircraft. Unless forced, licences that the aircraft already holds are kept as
     * they are, with their enabled flags. The callback may be null.
     */
    public void loadLicenses(final String account, final String token, final boolean force, final LicenseCallbacks.ResultCallback callback) {
        // A new thread on each call, because the serial-number wait and the server fetch block;
        // the callback is called from that thread or from the cache's callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!Utils.isAccountInfoValid(account) || !Utils.isAccountInfoValid(token)) {
                    // Checked before anything else, so a bad account or token reaches neither the
                    // aircraft nor the server.
                    answer(callback, DJIFlyForbidError.NOT_LOGIN);
                    return;
                }
                // The licences are for the flight controller's serial number, asked of it when
                // it has not reported one yet.
                if (FlightControllerInfo.getSerialNumber().isEmpty()
                        && CacheHelper.getParamValue(KeyHelper.getFlightControllerKey("SerialNumber"), 3000) == null) {
                    // This error is given only when the reported serial number is empty and the
                    // cache read with its 3000 wait also returns null.
                    answer(callback, DJIFlyForbidError.SERIAL_NUMBER_ERROR);
                    return;
                }
                // Final, so the anonymous callback below can use the fetched array.
                final UnlockLicense[] licenses;
                try {
                    List<DJIFlyUnlimitManager.LicenseItem> items = DJIFlyUnlimitManager.getInstance().fetchLicenses(account, token);
                    licenses = new UnlockLicense[items.size()];
                    for (int i = 0; i < licenses.length; i++) {
                        DJIFlyUnlimitManager.LicenseItem item = items.get(i);
                        // The fetched order is kept, and the last argument makes every licence
                        // start out disabled.
                        licenses[i] = new UnlockLicense(item.id, LicenseType.find(item.type), item.area_id, item.name,
                                item.lat, item.lng, item.radius, item.begin_at, item.end_at, item.sn, false);
                    }
                } catch (DJIFlyUnlimitManager.ServerException e) {
                    // A token status gives TOKEN_ERROR; any other server status gives
                    // NETWORK_ERROR, the same as an IOException.
                    answer(callback, e.status == DJIFlyUnlimitManager.STATUS_TOKEN_ERROR ? DJIFlyForbidError.TOKEN_ERROR : DJIFlyForbidError.NETWORK_ERROR);
                    return;
                } catch (IOException e) {
                    answer(callback, DJIFlyForbidError.NETWORK_ERROR);
                    return;
                }
                if (licenses.length == 0) {
                    // With no licences nothing is written, so the aircraft keeps what it holds.
                    answer(callback, DJIFlyForbidError.NO_LICENSE);
                    return;
                }
                getLicenses(new LicenseCallbacks.DataCallback<UnlockLicense[]>() {
                    @Override
                    public void onSuccess(UnlockLicense[] held) {
                        // Compares the ids in order: held [3, 7] and fetched [3, 7] match and
                        // succeed with no write, while [7, 3] counts as different and is written.
                        if (!force && Arrays.equals(ids(held), ids(licenses))) {
                            answer(callback, null);
                        } else {
                            write(licenses, callback);
                        }
                    }

                    @Override
                    public void onFailure(DJIFlyForbidError error) {
                        // When the held licences cannot be read, the fetched ones are written
                        // anyway.
                        write(licenses, callback);
                    }
                });
            }
        }).start();
    }

    /**
     * Keeps the order of the array, which is why the comparison in loadLicenses is
     * order-sensitive.
     */
    private static int[] ids(UnlockLicense[] licenses) {
        int[] ids = new int[licenses.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = licenses[i].getId();
        }
        return ids;
    }

    private void write(UnlockLicense[] licenses, final LicenseCallbacks.ResultCallback callback) {
        // The cast to Object passes the array as one action argument instead of spreading it over
        // the varargs.
        DJISDKCache.getInstance().performAction(DJIFlyForbidController.key(ACTION_WRITE_LICENSES), actionCallback(callback), (Object) licenses);
    }

    /**
     * The licences that the aircraft holds.
     */
    public void getLicenses(final LicenseCallbacks.DataCallback<UnlockLicense[]> callback) {
        DJISDKCache.getInstance().getValue(DJIFlyForbidController.key(KEY_LICENSES), new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                // A null value, or data that is not an UnlockLicense array, gives
                // WHITE_LIST_NO_FETCHED_LICENSE instead of an exception.
                Object data = value == null ? null : value.getData();
                if (data instanceof UnlockLicense[]) {
                    callback.onSuccess((UnlockLicense[]) data);
                } else {
                    callback.onFailure(DJIFlyForbidError.WHITE_LIST_NO_FETCHED_LICENSE);
                }
            }

            @Override
            public void onFails(DJIError error) {
                callback.onFailure(toForbidError(error));
            }
        });
    }

    /**
     * Enables one licence on the aircraft, which disables the others, or disables it.
     */
    public void setLicenseEnabled(int licenseId, boolean enabled, LicenseCallbacks.ResultCallback callback) {
        // The id and the flag go as two separate action arguments, in this order.
        DJISDKCache.getInstance().performAction(DJIFlyForbidController.key(ACTION_ENABLE_LICENSE), actionCallback(callback),
                licenseId, enabled);
    }

    private static DJIActionCallback actionCallback(final LicenseCallbacks.ResultCallback callback) {
        return new DJIActionCallback() {
            @Override
            public void onSuccess() {
                // A null error tells the caller the action succeeded.
                answer(callback, null);
            }

            @Override
            public void onFails(DJIError error) {
                answer(callback, toForbidError(error));
            }
        };
    }

    private static DJIFlyForbidError toForbidError(DJIError error) {
        // Compared by identity with the shared DJIError constants. Every error not listed here,
        // such as a busy error, becomes COMMON_EXECUTION_FAILED.
        if (error == DJIError.COMMON_DISCONNECTED) {
            return DJIFlyForbidError.COMMON_DISCONNECTED;
        } else if (error == DJIError.COMMON_TIMEOUT) {
            return DJIFlyForbidError.COMMON_TIMEOUT;
        } else if (error == DJIError.COMMON_UNSUPPORTED) {
            return DJIFlyForbidError.WHITE_LIST_LICENSE_NOT_SUPPORT;
        } else if (error == DJIError.COMMON_PARAM_INVALID) {
            return DJIFlyForbidError.WHITE_LIST_ILLEGAL_INDEX;
        } else if (error == DJIError.COMMON_PARAM_ILLEGAL) {
            return DJIFlyForbidError.WHITE_LIST_FAIL_TO_CHECK_SN;
        }
        return DJIFlyForbidError.COMMON_EXECUTION_FAILED;
    }

    private static void answer(LicenseCallbacks.ResultCallback callback, DJIFlyForbidError error) {
        // A null callback is allowed and simply drops the result.
        if (callback != null) {
            callback.onResult(error);
        }
    }
}

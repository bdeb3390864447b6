/*
 * Keeps up to ten binding records keyed by serial number, in insertion order, and persists them in
 * preferences as AES-encrypted, Base64-encoded JSON. The constructor loads any stored map. Callers
 * then query, add, remove or mark entries in memory and call save to write them out. A single lock
 * guards every read and write of the map, including its replacement when loading.
 */
package dji.sdk.realname.aircraftbinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import dji.common.realname.AircraftBindingState;
import dji.midware.crypto.aes.AESUtil;
import dji.midware.natives.SDKRelativeJNI;
import dji.midware.util.PrefsUtil;
import dji.sdk.sdkmanager.DJISDKManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Description : the class to manage the cache object is saved to sp
 */
public class CacheObjectManager {

    /**
     * Starts as a synchronized map, but a load from preferences replaces it with the plain map
     * Gson builds. Only the lock serializes access after that.
     */
    private Map<String, CachedObject> cacheObjects;
    private static final String KEY_STORE_SN = "KEY_STORE_SN";
    private static final int MAX_OBJECT_COUNTS = 10;
    private static final String AES_KEY = SDKRelativeJNI.native_getGEOLoginAESKey();
    private Lock lock;

    private CacheObjectManager() {
        cacheObjects = Collections.synchronizedMap(new LinkedHashMap<String, CachedObject>());
        lock = new ReentrantLock();
        // If nothing is stored, or decryption fails, the empty synchronized map from the line
        // above is kept.
        getObjects();
    }

    public static CacheObjectManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final CacheObjectManager instance = new CacheObjectManager();
    }

    @Nullable
    protected CachedObject getObjectWithSn(@NonNull String sn) {
        lock.lock();
        try {
            // Returns null for an empty serial number, an empty map or an unknown key.
            if (!TextUtils.isEmpty(sn)) {
                if (cacheObjects != null && cacheObjects.size() > 0) {
                    if (cacheObjects.containsKey(sn)) {
                        return cacheObjects.get(sn);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
        return null;
    }

    /**
     * Changes made by add, remove or reset are kept only in memory until this is called. An empty
     * map is written too, so removed entries do not come back.
     */
    protected void save() {
        lock.lock();
        try {
            if (cacheObjects != null) {

                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                String json = gson.toJson(cacheObjects);

                // The map is turned into JSON, encrypted, encoded, and stored under one preference
                // key.
                PrefsUtil.putString(DJISDKManager.getInstance().getContext(), KEY_STORE_SN, encryptString(json));
            }
        } finally {
            lock.unlock();
        }
    }

    @Nullable
    private LinkedHashMap<String, CachedObject> getObjects() {
        lock.lock();
        try {
            // A missing preference reads as an empty string. Decrypt failures also yield an empty
            // string, so both cases return null without touching the map.
            String json = decryptString(PrefsUtil.getString(DJISDKManager.getInstance().getContext(), KEY_STORE_SN, ""));

            if (TextUtils.isEmpty(json)) {
                return null;
            }
            Type type = new TypeToken<LinkedHashMap<String, CachedObject>>() {}.getType();

            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            // The TypeToken makes Gson build a LinkedHashMap, so the stored order becomes the
            // eviction order.
            cacheObjects = gson.fromJson(json, type);
            return (LinkedHashMap<String, CachedObject>) cacheObjects;
        } finally {
            lock.unlock();
        }
    }

    protected void addObject(@NonNull CachedObject obj) {
        if (obj == null) {
            return;
        }
        lock.lock();

        try {
            if (cacheObjects == null) {
                cacheObjects = new LinkedHashMap<>();
            }

            // Putting an existing serial number replaces its value but keeps its old place in
            // insertion order.
            cacheObjects.put(obj.sn, obj);

            // 超出上限时移除最早加入的记录
            if (cacheObjects.size() > MAX_OBJECT_COUNTS) {
                // The first entry is the oldest inserted. For example, adding an eleventh distinct
                // serial number removes the first one added, leaving ten.
                String key = cacheObjects.entrySet().iterator().next().getKey();
                cacheObjects.remove(key);
            }
        } finally {
            lock.unlock();
        }

    }

    protected boolean removeObjectWithSN(@NonNull String sn) {
        if (TextUtils.isEmpty(sn)) {
            return false;
        }
        lock.lock();
        try {
            if (cacheObjects != null && cacheObjects.size() > 0) {
                if (cacheObjects.containsKey(sn)) {
                    cacheObjects.remove(sn);
                    return true;
                }
            }
        } finally {
            lock.unlock();
        }
        return false;
    }

    protected boolean resetObjectsToSyncNeeded() {
        boolean anyMarked = false;
        lock.lock();
        try {
            if (cacheObjects != null) {
                for (CachedObject obj : cacheObjects.values()) {
                    // Only records not in BOUND are marked. The result is true if at least one was
                    // marked.
                    if (obj.aircraftBindingState != AircraftBindingState.BOUND) {
                        obj.syncState = CacheObjectSyncState.SYNC_NEEDED;
                        anyMarked = true;
                    }
                }
            }
        } finally {
            lock.unlock();
        }
        return anyMarked;
    }

    @NonNull
    protected List<CachedObject> getObjectsToSync() {
        // The list is new, but it holds the same record objects as the map, so changes to them
        // show in the cache.
        List<CachedObject> syncNeededOrInitialObjects = new ArrayList<>();
        lock.lock();
        try {
            if (cacheObjects != null) {
                for (CachedObject obj : cacheObjects.values()) {
                    if (obj.syncState == CacheObjectSyncState.SYNC_NEEDED
                            || obj.syncState == CacheObjectSyncState.INITIAL) {
                        syncNeededOrInitialObjects.add(obj);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
        return syncNeededOrInitialObjects;
    }

    @Nullable
    private String encryptString(@NonNull String message) {
        try {
            // The string is turned into bytes with the platform default charset, and decryptString
            // decodes it the same way. Any exception yields null.
            byte[] encryptedData = AESUtil.encrypt(message.getBytes(), AES_KEY);
            return new String(Base64.encode(encryptedData, Base64.NO_WRAP));

        } catch (Exception e) {
        }
        return null;
    }

    @NonNull
    private String decryptString(@NonNull String encryptedMessage) {

        try {
            // Any decode or decrypt failure yields an empty string, which getObjects treats as
            // nothing stored.
            byte[] decodedData = Base64.decode(encryptedMessage, Base64.NO_WRAP);

            byte[] decodedDecryptedData = AESUtil.decrypt(decodedData, AES_KEY);

            return new String(decodedDecryptedData);

        } catch (Exception e) {
        }
        return "";
    }
}

/*
 * Reads the cached app list back from preferences. The string under freeZoneAppItems is decrypted
 * with StringCipher and parsed by Gson into AppModel objects, and with nothing stored the result
 * is an empty list.
 */
package com.lordatra.freezone.applist;

import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.sync2.StringCipher;
import com.lordatra.smi.util.SharedPreferencesStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class AppListCache {

    public AppListCache() {
    }

    public AppListCache(byte unused) {
    }


    public static List<AppModel> loadCachedAppList() {
        List<AppModel> list = new ArrayList<>();
        Gson gson = new Gson();

        StringCipher stringCipher = StringCipher.getInstance();

        String savedString = SharedPreferencesStore.getString("freeZoneAppItems", null);

        if (null != savedString) {
            // An anonymous TypeToken subclass keeps the List<AppModel> generic type that Gson
            // needs at runtime.
            Type type = new TypeToken<List<AppModel>>() {
            }.getType();

            String json = "";

            // A decryption exception is only printed, and parsing then runs on the empty text.
            try {
                json = stringCipher.decrypt(savedString);
            } catch (Exception e) {
                e.printStackTrace();

            }

            list = gson.fromJson(json, type);
        }
        return list;
    }


}

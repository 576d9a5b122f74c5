/*
 * Stores string values by key in the app's private SharedPreferences, writing each one at once
 * with commit and reading a missing key back as an empty string. clearHttpCache blanks a fixed set
 * of keys by writing empty strings rather than removing them.
 */
package com.talbevik.app.talbevik.singleton;

import android.content.Context;
import android.content.SharedPreferences;

import com.talbevik.app.talbevik.MMApp;

public class CacheSingletone {
    /**
     * Created when the class loads, and the instance initializer below reads MMApp.context, so
     * that context must already be set before CacheSingletone is first used.
     */
    private static CacheSingletone ourInstance = new CacheSingletone();

    public static CacheSingletone getInstance() {
        return ourInstance;
    }

    private CacheSingletone() {

    }

    private SharedPreferences sPref;
    private SharedPreferences.Editor editor;

    // Preferences file that holds the cached values
    {
        // Same preferences file as UserSingleton, so these keys sit beside "user".
        sPref = MMApp.context.getSharedPreferences("com.talbevik.app.talbevik.device.deviceid", Context.MODE_PRIVATE);
        editor = sPref.edit();
    }

    public void saveCache(String key, String value)
    {
        editor.putString(key, value);
        editor.commit();
    }

    public String getCache(String key)
    {
        // A key that was never saved and a key blanked by clearHttpCache both read back as "".
        return sPref.getString(key, "");
    }

    public void clearHttpCache()
    {
        saveCache("httpCat", "");
        saveCache("httpChildCat", "");
        saveCache("httpProdCats", "");
        saveCache("httpFilter", "");
        saveCache("httpGallery", "");
        saveCache("httpCatalogs", "");
        saveCache("httpInstallations", "");
    }

}

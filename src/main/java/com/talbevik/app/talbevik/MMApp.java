package com.talbevik.app.talbevik;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talbevik.app.talbevik.http.HttpService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: keeps the context and the shop API client that the screens share.
 */
public class MMApp extends Application {

    public static Context context;
    public static HttpService httpService;
    // Settings: the shop API and the Maps web services. A system property of the same name
    // overrides the string resource, which is how the tests and the run reach the stand-in.
    public static String apiBaseUrl;
    public static String mapsBaseUrl;

    private static Handler uiHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        uiHandler = new Handler(Looper.getMainLooper());
        apiBaseUrl = System.getProperty("api_base_url", getString(R.string.api_base_url));
        mapsBaseUrl = System.getProperty("maps_base_url", getString(R.string.maps_base_url));
        httpService = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(HttpService.class);
    }

    public static void runOnUIThread(Runnable runnable) {
        uiHandler.post(runnable);
    }
}

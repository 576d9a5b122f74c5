package com.talbevik.app.talbevik;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talbevik.app.talbevik.http.HttpService;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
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
                // An HTTP error status reaches the callbacks' onFailure, as a network failure
                // does: their onResponse reads the body, which Retrofit leaves null for it.
                .client(new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        okhttp3.Response response = chain.proceed(chain.request());
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("HTTP " + response.code() + " " + response.message());
                        }
                        return response;
                    }
                }).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(HttpService.class);
    }

    public static void runOnUIThread(Runnable runnable) {
        uiHandler.post(runnable);
    }
}

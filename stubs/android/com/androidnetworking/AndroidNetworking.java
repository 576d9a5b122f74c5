// Stand-in for Fast Android Networking: GET requests run through OkHttp 3, with cancel-by-tag.
package com.androidnetworking;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

public final class AndroidNetworking {
    private static OkHttpClient client;
    private static final Map<Object, Set<ANRequest>> requestsByTag = new HashMap<>();

    private AndroidNetworking() {
    }

    /** Uses a default OkHttpClient. */
    public static void initialize(Context context) {
        initialize(context, new OkHttpClient());
    }

    /** Sends all later requests through the given client (e.g. one with a test interceptor). */
    public static synchronized void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** Starts a GET request to url. */
    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    /**
     * Cancels every queued or running request whose tag equals tag; their listeners are never
     * called.
     */
    public static void cancel(Object tag) {
        List<ANRequest> toCancel;
        synchronized (AndroidNetworking.class) {
            Set<ANRequest> requests = requestsByTag.remove(tag);
            if (requests == null) {
                return;
            }
            toCancel = new ArrayList<>(requests);
        }
        for (ANRequest request : toCancel) {
            request.cancel();
        }
    }

    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    static synchronized void register(ANRequest request) {
        if (request.getTag() == null) {
            return;
        }
        Set<ANRequest> requests = requestsByTag.get(request.getTag());
        if (requests == null) {
            requests = new HashSet<>();
            requestsByTag.put(request.getTag(), requests);
        }
        requests.add(request);
    }

    static synchronized void unregister(ANRequest request) {
        if (request.getTag() == null) {
            return;
        }
        Set<ANRequest> requests = requestsByTag.get(request.getTag());
        if (requests != null) {
            requests.remove(request);
            if (requests.isEmpty()) {
                requestsByTag.remove(request.getTag());
            }
        }
    }
}

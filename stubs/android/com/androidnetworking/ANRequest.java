// Stand-in for Fast Android Networking: one GET request. getAsJSONObject enqueues it on OkHttp,
// parses the body with org.json and calls the listener on the executor set with setExecutor, or
// else on the main thread. A cancelled request calls nothing.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ANRequest {
    private final String url;
    private final List<String[]> queryParameters;
    private final Object tag;
    private final Executor executor;

    private volatile boolean cancelled;
    private Call call;

    private ANRequest(GetRequestBuilder builder) {
        this.url = builder.url;
        this.queryParameters = new ArrayList<>(builder.queryParameters);
        this.tag = builder.tag;
        this.executor = builder.executor;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Sends the request. The listener gets the body as a JSONObject for a 2xx response, or an
     * ANError for a failed connection, another status, or a body that is not a JSON object.
     */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (String[] parameter : queryParameters) {
            builder.addQueryParameter(parameter[0], parameter[1]);
        }
        synchronized (this) {
            call = AndroidNetworking.client().newCall(new Request.Builder().url(builder.build()).get().tag(tag).build());
        }
        AndroidNetworking.register(this);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, final IOException e) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new ANError(e.toString(), e));
                    }
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                final int code = response.code();
                final String message = response.message();
                final String body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                } catch (final IOException e) {
                    onFailure(c, e);
                    return;
                }
                if (code < 200 || code > 299) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new ANError("HTTP " + code + " " + message + ": " + body, null));
                        }
                    });
                    return;
                }
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (final JSONException e) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new ANError(e.getMessage(), e));
                        }
                    });
                    return;
                }
                final JSONObject result = json;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(result);
                    }
                });
            }
        });
    }

    /** Called by AndroidNetworking.cancel. */
    void cancel() {
        cancelled = true;
        Call c;
        synchronized (this) {
            c = call;
        }
        if (c != null) {
            c.cancel();
        }
    }

    private void deliver(final Runnable callback) {
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                AndroidNetworking.unregister(ANRequest.this);
                if (!cancelled) {
                    callback.run();
                }
            }
        };
        if (executor != null) {
            executor.execute(guarded);
        } else {
            new Handler(Looper.getMainLooper()).post(guarded);
        }
    }

    public static final class GetRequestBuilder {
        private final String url;
        private final List<String[]> queryParameters = new ArrayList<>();
        private Object tag;
        private Executor executor;

        GetRequestBuilder(String url) {
            this.url = url;
        }

        /** Added, URL-encoded, in call order; a null value adds the name alone. */
        public GetRequestBuilder addQueryParameter(String name, String value) {
            queryParameters.add(new String[]{name, value});
            return this;
        }

        /** AndroidNetworking.cancel(tag) cancels requests whose tag equals this one. */
        public GetRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** Not kept; see Priority. */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        /** The listener is called on this executor instead of the main thread. */
        public GetRequestBuilder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}

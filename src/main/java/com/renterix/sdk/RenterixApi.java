/*
 * Holds a listener, an optional form and an optional Authorization value, then sends one request
 * with the shared OkHttp client. Adding any name-value pair turns the request from a GET into a
 * form POST. Results always come back on the main looper: onSuccess only for a successful status,
 * and onError for everything else, including a malformed URL or a network failure.
 */
package com.renterix.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP request: a GET, or a form POST when name-value pairs were added. The listener is called
 * on the main thread with the body, or with the error.
 */
public class RenterixApi {

    /**
     * One client for all instances, so connections and threads are shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface Listener {
        void onSuccess(String response);

        void onError(String error);
    }

    private final Listener listener;
    private FormBody.Builder form;
    private String bearerTokenHeader;

    public RenterixApi(Listener listener) {
        this.listener = listener;
    }

    public void addNameValuepair(String name, String value) {
        // The builder is made on the first pair; without any pair the request stays a GET.
        if (form == null) form = new FormBody.Builder();
        // A null value is sent as an empty field.
        form.add(name, value == null ? "" : value);
    }

    /** The whole Authorization header value, "Bearer " included. */
    public void setBearerTokenHeader(String bearerTokenHeader) {
        this.bearerTokenHeader = bearerTokenHeader;
    }

    public void execute(String url) {
        Handler main = new Handler(Looper.getMainLooper());
        Request.Builder request;
        try {
            // An invalid URL makes the builder throw; it is reported through onError like any
            // other failure and still posted to the main thread.
            request = new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            main.post(() -> listener.onError(e.toString()));
            return;
        }
        if (form != null) request.post(form.build());
        if (bearerTokenHeader != null) request.header("Authorization", bearerTokenHeader);
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread before posting, so the main thread
                // never does that read; a 500 with body "x" reaches onError as "HTTP 500: x".
                String body = response.body().string();
                if (response.isSuccessful()) {
                    main.post(() -> listener.onSuccess(body));
                } else {
                    main.post(() -> listener.onError("HTTP " + response.code() + ": " + body));
                }
            }
        });
    }
}

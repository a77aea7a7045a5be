/*
 * Sends every request asynchronously on one shared OkHttpClient with 30-second connect, read and
 * write timeouts, and reports the outcome to the handle's listener on the main thread. get and
 * post behave the same; the HTTP method comes from the Request itself. Network errors and
 * unreadable bodies become an OkHttpException with code -1, a non-success status carries the
 * status code and the body text, and success delivers the raw body string. The handle's mClass is
 * not read here.
 */
package com.norbelor.sdk.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.norbelor.sdk.okhttp.exception.OkHttpException;
import com.norbelor.sdk.okhttp.listener.DisposeDataHandle;
import com.norbelor.sdk.okhttp.listener.DisposeDataListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests on the shared OkHttp client; the listener is called on the main thread.
 */
public class CommonOkHttpClient {

    private static final int TIME_OUT = 30;
    private static final int NETWORK_ERROR = -1;

    private static final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build();
    /**
     * A Handler bound to the main looper, so listener callbacks run on the UI thread rather than
     * OkHttp's worker threads.
     */
    private static final Handler mDeliveryHandler = new Handler(Looper.getMainLooper());

    public static Call get(Request request, DisposeDataHandle handle) {
        return send(request, handle);
    }

    public static Call post(Request request, DisposeDataHandle handle) {
        return send(request, handle);
    }

    private static Call send(Request request, final DisposeDataHandle handle) {
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Called on an OkHttp worker thread, so the failure is handed to the main thread.
                deliverFailure(handle.mListener, new OkHttpException(NETWORK_ERROR, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    // string() reads the whole body into memory and closes it.
                    body = response.body().string();
                } catch (IOException e) {
                    deliverFailure(handle.mListener, new OkHttpException(NETWORK_ERROR, e.toString()));
                    return;
                }
                // The body is read before the status check, so an error reply's text ends up in
                // the exception message.
                if (!response.isSuccessful()) {
                    deliverFailure(handle.mListener, new OkHttpException(response.code(), body));
                    return;
                }
                mDeliveryHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success passes the body text as is; nothing is parsed here.
                        handle.mListener.onSuccess(body);
                    }
                });
            }
        });
        return call;
    }

    /**
     * Shared by every failure path, so each failure reaches the listener on the main thread in the
     * same way.
     */
    private static void deliverFailure(final DisposeDataListener listener, final OkHttpException e) {
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(e);
            }
        });
    }
}

package com.norbelor.sdk.okhttp.listener;

/**
 * Result of a request, called on the main thread.
 */
public interface DisposeDataListener {

    /**
     * @param responseObj the reply body text
     */
    void onSuccess(Object responseObj);

    /**
     * @param reasonObj an OkHttpException, or a code from the caller
     */
    void onFailure(Object reasonObj);
}

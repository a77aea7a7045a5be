package com.norbelor.sdk.okhttp.listener;

/**
 * The listener of a request and the class its reply is meant for (may be null).
 */
public class DisposeDataHandle {

    public DisposeDataListener mListener;
    /**
     * CommonOkHttpClient does not read this; onSuccess always gets the body String.
     */
    public Class<?> mClass;

    public DisposeDataHandle(DisposeDataListener listener, Class<?> clazz) {
        mListener = listener;
        mClass = clazz;
    }
}

package com.norbelor.sdk.okhttp.exception;

/**
 * A failed request: -1 for a network error, else the HTTP status.
 */
public class OkHttpException extends Exception {

    private final int ecode;

    public OkHttpException(int ecode, String emsg) {
        super(emsg);
        this.ecode = ecode;
    }

    /**
     * -1 tells a network failure apart from a server reply.
     */
    public int getErrorCode() {
        return ecode;
    }
}

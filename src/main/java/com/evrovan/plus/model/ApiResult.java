/*
 * Wraps one service response: a numeric result code, a message, a separate status code and a typed
 * payload. The code starts at -1, so a result whose code was never filled counts as an error.
 */
package com.evrovan.plus.model;

public class ApiResult<Data> {
    private int code = -1;
    private String message;
    private int statusCode;
    private Data data;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Data getData() {
        return data;
    }

    public String describe() {
        return "code:" + code + ", message:" + message;
    }

    /**
     * Any nonzero code is an error, so the 401, 403 and 404 checks below are all also errors.
     */
    public boolean isError() {
        return code != 0;
    }

    public boolean isUnauthorized() {
        return code == 401;
    }

    public boolean isForbidden() {
        return code == 403;
    }

    public boolean isNotFound() {
        return code == 404;
    }
}

/*
 * Carries a failure as an optional exception plus a numeric code and display text, which stay 0
 * and an empty string unless the three-argument constructor sets them.
 */
package com.naver.sally.model;

public class ErrorModel {
    public final static String TAG = ErrorModel.class.getSimpleName();
    public int errorCode = 0;
    public String displayMessage = "";
    public Exception exception;

    public ErrorModel() {
    }

    public ErrorModel(Exception exception) {
        this.exception = exception;
    }

    public ErrorModel(Exception exception, int errorCode, String displayMessage) {
        this.exception = exception;
        this.errorCode = errorCode;
        this.displayMessage = displayMessage;
    }
}

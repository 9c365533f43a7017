/*
 * Holds the latest error as a message and an optional cause. Each set overwrites both fields, and
 * setting a Throwable copies its message, which may be null.
 */
package com.garlavo.media.control.assist;

public class ErrorBuilder {

    private CharSequence mMessage;
    private Throwable mCause;

    public ErrorBuilder set(CharSequence message) {
        mMessage = message;
        mCause = null;
        return this;
    }

    public ErrorBuilder set(Throwable cause) {
        mMessage = cause.getMessage();
        mCause = cause;
        return this;
    }

    public CharSequence getMessage() {
        return mMessage;
    }

    public Throwable getCause() {
        return mCause;
    }
}

package com.hyphenate.exceptions;

/** Stand-in for the Hyphenate IM SDK's HyphenateException: a failed client call with its error code. */
public class HyphenateException extends Exception {
    private final int errorCode;

    public HyphenateException(int errorCode, String desc) {
        super(desc);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

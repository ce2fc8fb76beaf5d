package com.hyphenate.exceptions;

/** Stand-in for the Hyphenate IM SDK's HyphenateException: a failed client call. */
public class HyphenateException extends Exception {
    public HyphenateException(int errorCode, String desc) {
        super(desc);
    }
}

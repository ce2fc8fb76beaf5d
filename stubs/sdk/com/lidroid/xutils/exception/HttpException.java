// Stand-in for xUtils' HTTP failure: an I/O error, or a non-2xx answer with its status code.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String msg) {
        super(msg);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}

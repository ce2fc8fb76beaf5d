/*
 * Callback for HTTP calls: an object on success, a message text on failure.
 */
package com.zalvevia.china_erp.model.pojo;

public interface OnHttpResult {

    void onSuccessful(Object result);
    void onFailure(String result);
}

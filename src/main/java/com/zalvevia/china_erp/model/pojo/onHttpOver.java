/*
 * Callback interface that receives either a result string or an error string.
 */
package com.zalvevia.china_erp.model.pojo;

public interface onHttpOver {

    void onOver(String result);
    void onError(String err);
}

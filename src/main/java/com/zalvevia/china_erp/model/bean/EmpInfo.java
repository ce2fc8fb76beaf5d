/*
 * Holds three public strings, ImUserName, photo and cnName; toString prints each in single quotes,
 * and null fields print as null.
 */
package com.zalvevia.china_erp.model.bean;

public class EmpInfo {

    public String ImUserName;
    public String photo;
    public String cnName;

    @Override
    public String toString() {
        return "{" +
                "ImUserName='" + ImUserName + '\'' +
                ", photo='" + photo + '\'' +
                ", cnName='" + cnName + '\'' +
                '}';
    }
}

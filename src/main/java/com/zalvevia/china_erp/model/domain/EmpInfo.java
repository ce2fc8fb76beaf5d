/*
 * Plain holder for one chat user's IM username, photo and display name. The fields are public and
 * also reachable through getters and setters, and toString prints all three fields for logging.
 */
package com.zalvevia.china_erp.model.domain;

public class EmpInfo {

    public String ImUserName;//用户邮箱
    public String photo;//头像
    public String cnName;//用户昵称

    @Override
    public String toString() {
        return "EmpInfo{" +
                "ImUserName='" + ImUserName + '\'' +
                ", photo='" + photo + '\'' +
                ", cnName='" + cnName + '\'' +
                '}';
    }

    public String getImUserName() {
        return ImUserName;
    }

    public void setImUserName(String imUserName) {
        ImUserName = imUserName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }
}

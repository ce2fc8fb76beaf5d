/*
 * Pairs a title with the int id of its icon resource for one quick-access entry.
 */
package com.zalvevia.china_erp.model.bean;

/**
 * 快捷页的一项：标题和图标资源
 */
public class QuickBean {

    private String title;
    private int image;

    public QuickBean(String title, int image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}

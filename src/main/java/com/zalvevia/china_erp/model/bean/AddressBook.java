/*
 * Holds one address book entry: an id, a name, a mobile number and a job title. AddressBookAdapter
 * reads these to fill a list row.
 */
package com.zalvevia.china_erp.model.bean;

/**
 * 通讯录中的一个人
 */
public class AddressBook {

    private String unid;
    private String name;
    private String cellnum;
    private String etJobTitle;

    /**
     * All four arguments are strings, so swapping the phone and job title compiles without
     * complaint.
     */
    public AddressBook(String unid, String name, String cellnum, String etJobTitle) {
        this.unid = unid;
        this.name = name;
        this.cellnum = cellnum;
        this.etJobTitle = etJobTitle;
    }

    public String getUnid() {
        return unid;
    }

    public String getName() {
        return name;
    }

    public String getCellnum() {
        return cellnum;
    }

    public String getEtJobTitle() {
        return etJobTitle;
    }
}

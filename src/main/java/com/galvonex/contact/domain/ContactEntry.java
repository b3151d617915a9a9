package com.galvonex.contact.domain;

/**
 * One phone-book contact to upload: its name and mobile number.
 */
public class ContactEntry {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

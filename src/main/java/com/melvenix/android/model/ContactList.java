package com.melvenix.android.model;

import com.galvonex.phonebook.PhoneContact;

import java.util.List;

/**
 * 上传联系人
 * 
 * 
 */
public class ContactList {

    private List<PhoneContact> contacts;

    /**
     * With the no-argument constructor, contacts stays null.
     */
    public ContactList() {
    }

    public ContactList(List<PhoneContact> contacts) {
        super();
        this.contacts = contacts;
    }

}

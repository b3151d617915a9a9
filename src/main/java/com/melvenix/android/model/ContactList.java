/*
 * Wraps a list of PersonStatus entries; the no-arg constructor leaves it null, the other stores
 * the caller's list reference.
 */
package com.melvenix.android.model;

import com.galvonex.model.PersonStatus;

import java.util.List;

/**
 * 上传联系人
 * 
 * 
 */
public class ContactList {

    private List<PersonStatus> contacts;

    public ContactList() {
    }

    public ContactList(List<PersonStatus> contacts) {
        super();
        this.contacts = contacts;
    }

}

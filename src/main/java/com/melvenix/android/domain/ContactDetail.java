/*
 * Serializable holder for a contact's name, with phone numbers and email addresses kept as arrays.
 */
package com.melvenix.android.domain;

import com.melvenix.android.emoji.JsonBean;

import java.io.Serializable;

public class ContactDetail extends JsonBean implements Serializable{

    private static final long serialVersionUID = 1L;
    public String name;
    public String[] phones;
    public String[] emails;
}

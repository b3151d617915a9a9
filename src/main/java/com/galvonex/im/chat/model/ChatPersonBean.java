/*
 * Gson model holding one person id read from the personId JSON field.
 */
package com.galvonex.im.chat.model;

import com.google.gson.annotations.SerializedName;

public class ChatPersonBean {

    public String getPersonId() {
        return personId;
    }

    @SerializedName("personId")
    private String personId;



}

/*
 * Carries one company-join applicant with user, contact and network fields. Both factories rebuild
 * it from a JSON string through Gson, which fills the public fields whose names match the JSON
 * keys.
 */
package com.dornemex.eas.eclite.model;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.emoji.JsonBean;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public class Companyapply extends JsonBean implements IProguardKeeper, Serializable {

    private static final long serialVersionUID = 1L;

    public String userid;
    public String name;
    public String photourl;
    public String phone;
    public String networkid;
    public String networkname;

    /**
     * Reads the json column of the cursor's current row, so the cursor must already be positioned
     * on a row that has that column.
     */
    public static Companyapply fromCursor(Cursor c) {
        Gson g = new Gson();
        String json = c.getString(c.getColumnIndex("json"));
        return g.fromJson(json, Companyapply.class);
    }


    public static Companyapply fromJson(String json) {
        Gson g = new Gson();
        return g.fromJson(json, Companyapply.class);
    }


    public String getUserid() {
        return userid;
    }


    public void setUserid(String userid) {
        this.userid = userid;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getPhotourl() {
        return photourl;
    }


    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }


    public String getPhone() {
        return phone;
    }


    public void setPhone(String phone) {
        this.phone = phone;
    }


    public String getNetworkid() {
        return networkid;
    }


    public void setNetworkid(String networkid) {
        this.networkid = networkid;
    }


    public String getNetworkname() {
        return networkname;
    }


    public void setNetworkname(String networkname) {
        this.networkname = networkname;
    }


}

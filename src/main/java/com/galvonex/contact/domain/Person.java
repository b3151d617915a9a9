package com.galvonex.contact.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A person holding a role: id, name, photo and job title as the role-members call returns them.
 */
public class Person implements Serializable {

    private String id;
    private String name;
    private String photoUrl;
    private String jobTitle;

    /**
     * A null object leaves every field null; missing keys become "".
     */
    public Person(JSONObject object) {
        if (object != null) {
            id = object.optString("id");
            name = object.optString("name");
            photoUrl = object.optString("photoUrl");
            jobTitle = object.optString("jobTitle");
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getJobTitle() {
        return jobTitle;
    }
}

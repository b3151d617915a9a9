/*
 * Holds a person search hit (name, person id, photo URL), built from JSON or filled through
 * setters.
 */
package com.galvonex.model;

import org.json.JSONObject;

public class SearchResult {
    private String name;
    private String personId;
    private String photoUrl;
    
    public SearchResult(){}
    
    /**
     * data must be non-null, since it is read directly; missing keys give empty strings.
     */
    public SearchResult(JSONObject data){
        this.name = data.optString("name");
        this.personId = data.optString("personId");
        this.photoUrl = data.optString("photoUrl");
    }
    
    public String getName() {
        return name;
    }
    public String getPersonId() {
        return personId;
    }
    public String getPhotoUrl() {
        return photoUrl;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPersonId(String personId) {
        this.personId = personId;
    }
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

}

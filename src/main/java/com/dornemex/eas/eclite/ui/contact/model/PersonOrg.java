/*
 * Holds one organization entry with id, name, long name and weight, filled by GetPersonOrgsRequest
 * from each element of its response array.
 */
package com.dornemex.eas.eclite.ui.contact.model;

public class PersonOrg {
    private String id;
    private String name;
    private String longName;
    private int weights;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setWeights(int weights) {
        this.weights = weights;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

}

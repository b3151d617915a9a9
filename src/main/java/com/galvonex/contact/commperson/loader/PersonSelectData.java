package com.galvonex.contact.commperson.loader;

import java.io.Serializable;

/**
 * What a person list is built from, handed through the intent ("intent_from_data"): a list of
 * persons, or the SpaceInfo of a linked space.
 */
public class PersonSelectData implements Serializable {

    private Object object;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}

/*
 * Wraps a single Message2 entity, set at construction and returned by getEntity.
 */
package com.melvenix.android.model;

import com.dornemex.eas.eclite.model.Message2;

public class EntityHolder {

    private Message2 entity;

    public EntityHolder(Message2 entity) {
        this.entity = entity;
    }

    public Message2 getEntity() {
        return entity;
    }
}

package com.galvonex.ui.view.cn.qqtheme.framework.entity;

/**
 * A county (district) of the address picker.
 */
public class County {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

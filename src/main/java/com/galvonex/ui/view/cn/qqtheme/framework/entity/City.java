package com.galvonex.ui.view.cn.qqtheme.framework.entity;

import java.util.ArrayList;

/**
 * A city of the address picker with its counties.
 */
public class City {
    private String id;
    private String name;
    private ArrayList<County> counties = new ArrayList<>();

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

    public ArrayList<County> getCounties() {
        return counties;
    }

    public void setCounties(ArrayList<County> counties) {
        this.counties = counties;
    }

    @Override
    public String toString() {
        return name;
    }
}

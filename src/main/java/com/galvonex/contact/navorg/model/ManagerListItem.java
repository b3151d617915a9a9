/*
 * Wraps the list of managers that a single managers row shows in its horizontal avatar strip.
 */
package com.galvonex.contact.navorg.model;

import com.dornemex.eas.eclite.model.Person;

import java.util.List;

/**
 * 类声明：部门管理员数据
 */
public class ManagerListItem {

    private List<Person> managers;

    public List<Person> getManagers() {
        return managers;
    }

    public void setManagers(List<Person> managers) {
        this.managers = managers;
    }

}

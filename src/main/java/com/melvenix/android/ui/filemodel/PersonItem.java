/*
 * Row model wrapping a person with a selected flag that starts false and changes only through
 * setSelected; its item type is fixed at 8.
 */
package com.melvenix.android.ui.filemodel;

import com.dornemex.eas.eclite.model.Person;

/**
 * 选择list列表item
 */
public class PersonItem extends  BaseItem{
    private Person person;
    private boolean selected = false;

    public PersonItem(Person Person) {
        super();
        this.person = Person;
    }

    public boolean isSelected() {
        return selected;
    }

    public Person getPerson() {
        return this.person;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getItemType() {
        return 8;
    }
}

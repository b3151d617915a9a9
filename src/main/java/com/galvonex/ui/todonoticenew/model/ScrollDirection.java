/*
 * Holds one mutable int direction value, set from the constructor argument.
 */
package com.galvonex.ui.todonoticenew.model;

public class ScrollDirection {

    public int direction = -1;

    public ScrollDirection(int direction) {
        this.direction = direction;
    }
}

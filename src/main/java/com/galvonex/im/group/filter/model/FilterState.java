/*
 * Holds one public mutable boolean flag, selected, which defaults to false.
 */
package com.galvonex.im.group.filter.model;

public class FilterState{
    public boolean selected;
}

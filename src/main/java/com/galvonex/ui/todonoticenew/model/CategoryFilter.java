/*
 * Pairs a category string with a public, mutable flag saying whether it is selected.
 */
package com.galvonex.ui.todonoticenew.model;

public class CategoryFilter {
    public boolean selected;
    public String category;

    public CategoryFilter(String category, boolean select) {
        selected = select;
        this.category = category;
    }
}

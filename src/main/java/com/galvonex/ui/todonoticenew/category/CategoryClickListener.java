/*
 * Callback that reports the position of the tag row that was tapped.
 */
package com.galvonex.ui.todonoticenew.category;

public interface CategoryClickListener {
    public void onCategoryClick(int position);
}

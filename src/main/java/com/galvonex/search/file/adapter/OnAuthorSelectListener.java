/*
 * Callback receiving the FilterAuthorItem whose row was tapped in the author list.
 */
package com.galvonex.search.file.adapter;

public interface OnAuthorSelectListener {
    void onAuthorSelected(FilterAuthorItem item);
}

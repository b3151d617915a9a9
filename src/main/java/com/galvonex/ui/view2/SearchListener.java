/*
 * Reports an error type, sets a ChatGroup's checked state and answers whether multiple selection
 * is on.
 */
package com.galvonex.ui.view2;

import com.dornemex.eas.eclite.model.ChatGroup;

public interface SearchListener {

    void showError(String errorType);

    void setItemChecked(ChatGroup item, boolean isChecked);

    boolean isMultiSelect();
}

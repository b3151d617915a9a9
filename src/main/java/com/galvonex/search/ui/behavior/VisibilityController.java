/*
 * Contract the scroll behaviors use to hide, show and query a view.
 */
package com.galvonex.search.ui.behavior;

public interface VisibilityController {

    void hide();

    void show();

    void setOffset(float offset);

    void setMode(int mode);

    int getState();
}

package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * Sets the style of the page's navigation bar.
 */
public interface NavBarController {

    void setStyle(int style);
}

package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.request.IProguardKeeper;

/**
 * The soft keyboard shown (visible 1) or hidden (0), with its height and the screen and web view
 * sizes, for the page's keyboard event.
 */
public class KeyboardEventData implements IProguardKeeper {
    public int visible;
    public int height;
    public int screenWidth;
    public int screenHeight;
    public int webViewWidth;
    public int webViewHeight;
}

package com.melvenix.android.event;

/**
 * Posted when a popup window opens or closes, so other open menus close.
 */
public class PopUpWindowStateEvent {
}

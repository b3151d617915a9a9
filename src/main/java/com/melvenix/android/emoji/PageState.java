/*
 * Event object carrying an integer state; resetState builds one with state zero and posts it to
 * the main thread through the bus.
 */
package com.melvenix.android.emoji;

import com.melvenix.android.util.BusProvider;

public class PageState {

    public int state;


    public static void resetState(){
        PageState pageState = new PageState();
        pageState.state = 0;
        BusProvider.postToMainThread(pageState);
    }

}

package com.galvonex.search.home.event;

/**
 * Asks the search screen to put a hint and/or a text into its search box; null leaves that part
 * as it is.
 */
public class EditTextEvent {

    public String hintText;
    public String text;

    public EditTextEvent(String hintText, String text) {
        this.hintText = hintText;
        this.text = text;
    }
}

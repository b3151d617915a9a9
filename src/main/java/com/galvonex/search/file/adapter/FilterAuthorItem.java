/*
 * Mutable row model for one sender choice in the author filter.
 */
package com.galvonex.search.file.adapter;

public class FilterAuthorItem {

    public String senderName = "";

    public String sender = "";

    public String id = "";

    public boolean selected;
}

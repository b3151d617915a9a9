package com.galvonex.contact.xtuserinfo.model;

/**
 * Marks the footer row at the end of a profile; the row's content comes from its layout.
 */
public class FooterItem {
}

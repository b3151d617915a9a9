package com.galvonex.im.chat.constants;

/**
 * Fixed chat texts shared by the share and forward screens.
 */
public class ChatConstants {
    /** Name shown for the official public account before its chat group is cached. */
    public static final String PUBLIC_ACCOUNT_NAME = "Official Account";
}

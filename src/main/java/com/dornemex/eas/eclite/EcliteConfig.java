package com.dornemex.eas.eclite;

/**
 * Switches of the IM core that screens ask before acting.
 */
public class EcliteConfig {

    private static volatile boolean refreshChat = true;

    /**
     * Whether the chat list is redrawn before a message screen opens on top of it (on by
     * default), so the rows show the latest state when the user comes back.
     */
    public static boolean shouldRefreshChat() {
        return refreshChat;
    }
}

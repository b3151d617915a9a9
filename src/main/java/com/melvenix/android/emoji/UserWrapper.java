/*
 * Mutable holder for a single ChatGroup in a public field; the no-argument constructor leaves it
 * null.
 */
package com.melvenix.android.emoji;

import com.dornemex.eas.eclite.model.ChatGroup;

public class UserWrapper {
    public ChatGroup user;

    public UserWrapper() {
    }

    public UserWrapper(ChatGroup user) {
        this.user = user;
    }

}

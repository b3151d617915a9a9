package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A person a red packet is shared with (from the light app's "users" list): name, avatar and the
 * feed user id.
 */
public class ShareUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String avatarUrl;
    public String wbUseId;

    public String getName() {
        return name;
    }
}

/*
 * Base class whose subclasses serialize their own fields to a JSON string through a new Gson
 * instance.
 */
package com.melvenix.android.emoji;

import com.google.gson.Gson;

public class JsonBean {
    public String toJson() {
        return new Gson().toJson(this);
    }
}

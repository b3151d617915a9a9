/*
 * Returns its argument unchanged; for example, 7 gives 7.
 */
package com.app.download.core.progress;

public class IntIdentity {

    public int identity(int id) {
        return id;
    }
}

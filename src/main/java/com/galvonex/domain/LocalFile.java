package com.galvonex.domain;

import java.io.Serializable;

/**
 * A file on this device picked for sharing or forwarding; uploads read its path.
 */
public class LocalFile implements Serializable {

    private String path;

    public LocalFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

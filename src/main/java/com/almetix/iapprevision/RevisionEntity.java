package com.almetix.iapprevision;

import android.graphics.Bitmap;

/**
 * One signer's signature in a revision field: the signer and the signature picture.
 */
public class RevisionEntity {
    private final String name;
    private final Bitmap sign_bitmap;

    public RevisionEntity(String name, Bitmap signBitmap) {
        this.name = name;
        this.sign_bitmap = signBitmap;
    }

    public String getName() {
        return name;
    }

    public Bitmap getSign_bitmap() {
        return sign_bitmap;
    }
}

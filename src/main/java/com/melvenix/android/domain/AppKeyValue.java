package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * Plain holder with no serialVersionUID, so its serialized form depends on the generated default.
 */
public class AppKeyValue implements Serializable {
    // app的appId
    public String mAppId;

    // key 名
    public String mKey;

    // value 名
    public String mValue;

    // value 长度
    public int mValueLength;
}

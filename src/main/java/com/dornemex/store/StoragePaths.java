package com.dornemex.store;

import android.os.Environment;

import com.welrirex.imagechoose.naming.ResUtil;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

public final class StoragePaths {

    public static final String externalStoragePath =
            android.os.Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String empDirPath =
            ResUtil.getStorageRoot(CursorUtils.getContext()) + "/kd_emp";

    public static final String shareImageDirPath =
            empDirPath + "/shareImage";
}

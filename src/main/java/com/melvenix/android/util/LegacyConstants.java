/*
 * Holds shared string keys and labels as mutable static fields; moreLabel is looked up from
 * resources once, when the class loads.
 */
package com.melvenix.android.util;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;

@Deprecated
public class LegacyConstants {
    public static String groupName = "groupName";
    public static String moreLabel = SystemUtils.getString2(R.string.webview_bottom_file_file_more_text);
    public static String separators = ",,,,,,";
    public static String userID = "userid";
    public static String userName = "userName";
}

/*
 * Maps a fixed string key to a title string, an icon and a type number for special folded entries.
 * Both entries are registered once in a static block. Lookups of unknown keys fall back to the
 * public-account entry.
 */
package com.galvonex.im.group;

import android.support.annotation.NonNull;

import com.hqy.yzj.R;

import java.util.HashMap;
import java.util.Map;

public class SpecialGroupType {

    /**
     * The map is filled only by the static block below and is never changed after that.
     */
    private static Map<String, SpecialGroupType> map = new HashMap<String, SpecialGroupType>();

    static {
        //公众号
        map.put("Android_PublicAccount", new SpecialGroupType(R.string.title_public_account_kingdee, R.drawable.message_rss, 1));
        //免打扰
        map.put("Android_DoNotDisturb", new SpecialGroupType(R.string.title_do_not_disturb_folded_group, R.drawable.do_not_disturb_groups, 8));
    }

    public SpecialGroupType(int titleResId, int iconResId, int type) {
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.type = type;
    }

    private int titleResId;
    private int type;

    public int getIconResId() {
        return iconResId;
    }

    private int iconResId;

    public int getTitleResId() {
        return titleResId;
    }

    public int getType() {
        return type;
    }

    @NonNull
    public static SpecialGroupType forKey(String key) {
        SpecialGroupType type = map.get(key);
        return type == null ? map.get("Android_PublicAccount") : type;
    }
}

/*
 * Turns one group JSON object into a GroupInfo holding the name, publicId, photo URL, a derived
 * photo id and the member id list. parse is the only code here that fills the fields. The getters
 * and isInMember read them afterwards.
 */
package com.dornemex.eas.eclite.model.group;

import com.dornemex.eas.eclite.media.PhotoHolder.BaseModel;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.melvenix.android.util.StringUtils2;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群组信息
 */
public class GroupInfo extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String name;

    private String publicId;

    private List<String> memberIds;

    public static GroupInfo parse(JSONObject data) throws Exception {
        GroupInfo info = new GroupInfo();
        info.publicId = BaseResponse.getString(data, "publicId");
        info.name = BaseResponse.getString(data, "name");
        info.photoUrl = BaseResponse.getString(data, "photoUrl");
        info.photoId = BaseResponse.getString(data, "photoId");

        // The photoId read on the line above is always replaced here. It becomes "" when photoUrl
        // is empty, and otherwise the Md5Util.md5 hash of photoUrl.
        info.photoId = StringUtils2.isEmpty(info.photoUrl) ? "" : Md5Util.md5(info.photoUrl);

        // org.json's getJSONArray throws when "memberIds" is missing or is not an array, so parse
        // fails with it.
        JSONArray array = data.getJSONArray("memberIds");
        info.memberIds = new LinkedList<String>();
        for (int i = 0, max = array.length(); i < max; i++) {
            info.memberIds.add(array.getString(i));
        }
        return info;
    }

    public List<String> getMemberIds() {
        return memberIds;
    }

    public String getName() {
        return name;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPublicId() {
        return publicId;
    }

    public boolean isInMember(String userId) {
        return memberIds.contains(userId);
    }


}

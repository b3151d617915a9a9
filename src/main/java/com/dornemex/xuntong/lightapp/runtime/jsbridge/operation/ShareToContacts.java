/*
 * Opens a contact or conversation picker so a light app can share content from a JS request.
 * execute copies the share fields from the params and the nested params object into a Bundle, and
 * first moves large inline image data into a cache file. With a selected array it starts
 * PersonContactsSelectActivity with white and black lists. Otherwise it starts
 * ForwardingSelectActivity with people preselected by parseTargets. When an openId is given, a
 * ContactSelector first resolves it to a person id, and the picker is started from that callback.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.domain.ShareUser;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.ShareParams;
import com.dornemex.eas.eclite.ui.util.Base64Utils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AppHost;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.utils.ContactSelector;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享到会话或联系人
 */
public class ShareToContacts extends BaseOperation {

    public ShareToContacts(Activity activity, Object... args) {
        super(activity, args);
    }

    /**
     * Turns the personIds string into cached Person objects. It accepts a JSON array when the text
     * contains a bracket, a comma-separated list, or a single id. Ids with no cached person and
     * the current user's own id are dropped, so the list can be empty, while blank input returns
     * null. Example: "a,b" is split and looked up as a and b.
     */
    private ArrayList<Person> parseTargets(String wbids) {
        if (StringUtils2.isBlank(wbids)) {
            return null;
        }
        ArrayList<Person> targets = new ArrayList<>();
        // A parse error in this branch is swallowed, and the caller gets the people collected up
        // to that point.
        if (wbids.contains("[")) {
            try {
                JSONArray jsonArray = new JSONArray(wbids);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String wbid = jsonArray.optString(i);
                        if (StringUtils2.isBlank(wbid)) {
                            continue;
                        }
                        Person person = Cache.getPersonByWbId(wbid);
                        if (person != null && !CurrentUser.get().isCurrentMe(wbid)) {
                            targets.add(person);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        } else if (wbids.indexOf(",") != -1) {
            // Pieces are used exactly as split, so "a, b" looks up " b" with its leading space.
            String[] ids = wbids.split(",");
            for (String wbid : ids) {
                Person person = Cache.getPersonByWbId(wbid);
                if (person != null && !CurrentUser.get().isCurrentMe(wbid)) {
                    targets.add(person);
                }
            }
        } else {
            Person person = Cache.getPersonByWbId(wbids);
            if (person != null && !CurrentUser.get().isCurrentMe(wbids)) {
                targets.add(person);
            }
        }
        return targets;
    }

    @Override
    public void execute(final JsRequest request, final JsResponse response) throws Exception {

        // The host may be null. It is only used to fill in missing light app and app ids.
        final AppHost host = getDependency(AppHost.class);
        JSONObject params = null;
        if ((params = request.getParams()) == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }

        // optString returns an empty string for absent keys, so the later emptiness checks treat
        // absent and empty alike.
        String wbids = params.optString("personIds");
        JSONArray ignoreArray = params.optJSONArray("ignore");
        JSONArray selectedArray = params.optJSONArray("selected");
        String theme = params.optString("theme");
        String text = params.optString("text");
        String imageData = params.optString("imageData", "");
        String lightAppID = params.optString("lightAppId");
        // Both lightAppId and appId fall back to the host's app id when the request leaves them
        // empty.
        if (TextUtils.isEmpty(lightAppID) && host != null) {
            lightAppID = host.getAppId();
        }

        String shareType = params.optString("shareType");
        String appId = params.optString("appId");
        if (TextUtils.isEmpty(appId) && host != null) {
            appId = host.getAppId();
        }

        String appName = params.optString("appName");
        String title = params.optString("title");
        String content = params.optString("content");
        String thumbData = params.optString("thumbData");
        // Non-empty thumbnail data is replaced by the result of toThumbnailBase64 before it goes
        // into the bundle.
        if (!TextUtils.isEmpty(thumbData)) {
            thumbData = com.galvonex.utils.ImageUtils.toThumbnailBase64(thumbData);
        }
        String webpageUrl = params.optString("webpageUrl");
        String cellContent = params.optString("cellContent");
        String sharedObject = params.optString("sharedObject");
        String callbackUrl = params.optString("callbackUrl");

        // unreadMonitor defaults to "1" when the key is absent.
        String unreadMonitor = params.optString("unreadMonitor", "1");

        String groupId = null;
        String personId = null;
        boolean toChat = params.optBoolean("toChat");

        String redpkgExtType = null;
        String redpkgTemplateId = null;
        String groupClass = null;

        String primaryContent = null;
        String contentUrl = null;

        // -1 means no custom style and stays when there is no nested params object. A nested
        // object without customStyle gives 0 through optInt, and that 0 is put into the bundle.
        int customStyle = -1;
        List<ShareUser> users = new ArrayList<>();
        boolean isShowExt = params.optBoolean("isShowExt", true);
        String unionId = null;
        // Reads targets, red packet options and display options from the nested params object. If
        // a JSONException is thrown, fields read before it keep their values and the rest stay at
        // their defaults.
        if (params.has("params")) {
            try {
                groupId = params.getJSONObject("params").optString("groupId");
                groupClass = params.getJSONObject("params").optString("groupClass");
                personId = params.getJSONObject("params").optString("personId");
                // The openId value is held as unionId and later decides whether a ContactSelector
                // lookup runs before the picker opens.
                unionId = params.getJSONObject("params").optString("openId");
                JSONArray jsonArray = params.getJSONObject("params").optJSONArray("users");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ShareUser su = new ShareUser();
                        su.avatarUrl = jsonArray.getJSONObject(i).optString("avatarUrl");
                        su.wbUseId = jsonArray.getJSONObject(i).optString("wbUseId");
                        su.name = jsonArray.getJSONObject(i).optString("name");
                        users.add(su);
                    }
                }

                redpkgExtType = params.getJSONObject("params").optString("redpkgExtType");
                if (params.getJSONObject("params").has("redpkgTemplateId")) {
                    redpkgTemplateId = params.getJSONObject("params").optString("redpkgTemplateId");
                }
                customStyle = params.getJSONObject("params").optInt("customStyle");
                primaryContent = params.getJSONObject("params").optString("primaryContent");
                contentUrl = params.getJSONObject("params").optString("contentUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final Bundle bundle = new Bundle();

        bundle.putString("shareType", shareType);
        bundle.putString("appId", appId);
        bundle.putString("appName", appName);
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("thumbData", thumbData);
        bundle.putString("webpageUrl", webpageUrl);
        bundle.putString("cellContent", cellContent);
        bundle.putString("sharedObject", sharedObject);
        bundle.putString("callbackUrl", callbackUrl);
        bundle.putString("lightAppId", lightAppID);
        bundle.putBoolean("toChat", toChat);
        bundle.putString("text", text);
        // Image data longer than 131072 characters (128 * 1024) is decoded from Base64 and written
        // to a .jpg in the logo cache directory. Only the file path goes into the bundle, and
        // imageData is set to empty.
        if (imageData.length() > 128 * 1024) {
//            大图片先保存到文件，再通过文件路径传递
            byte[] data = Base64Utils.decode(imageData);
            // The name is the MD5 of the data plus SystemClock.currentThreadTimeMillis, which
            // counts the thread's running time, not wall time. An existing file with that name is
            // reused without being rewritten.
            String fileName = Md5Util.md5(imageData)
                    + SystemClock.currentThreadTimeMillis();
            File fileLogo = new File(ImageUtils.CachePaths.logoDir + fileName + ".jpg");
            if (!fileLogo.exists()) {
                FileUtils.writeByteArrayToFile(fileLogo, data);
            }
            bundle.putString("imageDataFile", fileLogo.getAbsolutePath());
            bundle.putString("imageData", "");
        } else {
            // An image share with empty imageData fails here at once, and no picker is launched.
            if (shareType != null && ShareParams.ShareType.IMAGE.value().equals(shareType)) {
                if (TextUtils.isEmpty(imageData)) {
                    response.onFail(SystemUtils.getString2(R.string.return_result_image_null));
                    return;
                }
            }
            bundle.putString("imageData", imageData);
        }

        bundle.putString("theme", theme);
        bundle.putString("unreadMonitor", unreadMonitor);

        // A group id wins over a person id, so at most one of selectedGroupId and selectedPersonId
        // is added.
        if (!ListUtils.isEmpty(groupId)) {
            bundle.putString("selectedGroupId", groupId);

        } else if (!ListUtils.isEmpty(personId)) {
            bundle.putString("selectedPersonId", personId);

        }
        bundle.putString("groupClass", groupClass);

        if (users != null && users.size() > 0) {
            bundle.putSerializable("users", ((Serializable) users));

        }

        if (!StringUtils2.isEmpty(redpkgExtType)) {
            bundle.putString("redpkgExtType", redpkgExtType);
        }
        if (!TextUtils.isEmpty(redpkgTemplateId)) {
            bundle.putString("redpkgTemplateId", redpkgTemplateId);
        }

        if (!TextUtils.isEmpty(primaryContent)) {
            bundle.putString("primaryContent", primaryContent);
        }

        if (!TextUtils.isEmpty(contentUrl)) {
            bundle.putString("contentUrl", contentUrl);
        }

        if (customStyle != -1) {
            bundle.putInt("customStyle", customStyle);
        }
        // isShowExt defaults to true when absent.
        bundle.putBoolean("intent_extra_extfriend", isShowExt);

        // A selected array, even an empty one, leads to PersonContactsSelectActivity. Without one,
        // the forwarding picker is used and personIds is parsed instead.
        if (selectedArray != null) {
            ArrayList<String> blackList = new ArrayList<String>();
            ArrayList<String> whiteList = new ArrayList<String>();
            for (int i = 0; i < selectedArray.length(); i++) {
                String wb1 = selectedArray.optString(i);
                // The whitelist drops blank entries and the current user's oId. The ignore array
                // is only read on this branch, where it becomes the blacklist.
                if (!StringUtils2.isBlank(wb1) && !CurrentUser.get().oId.equals(wb1)) {
                    whiteList.add(wb1);
                }
            }
            if (whiteList != null && !whiteList.isEmpty()) {
                bundle.putStringArrayList("extra_whitelist_lightapp", whiteList);
            }
            if (ignoreArray != null) {
                for (int i = 0; i < ignoreArray.length(); i++) {
                    String wb2 = ignoreArray.optString(i);
                    if (!StringUtils2.isBlank(wb2)) {
                        blackList.add(wb2);
                    }
                }
                if (blackList != null && !blackList.isEmpty()) {
                    bundle.putStringArrayList("extra_blacklist_lightapp", blackList);
                }
            }
            // With no openId the picker starts at once as a new task; otherwise it waits for the
            // lookup.
            if (StringUtils2.isBlank(unionId)) {
                IntentHelper.startActivityNewTask(mActivity, PersonContactsSelectActivity.class, bundle);
            } else {
                new ContactSelector(mActivity, new ContactSelector.ContactSelectListener() {
                    @Override
                    public void onPersonIdFound(String personId) {
                        // The resolved id overwrites any selectedPersonId taken from the params
                        // before the picker starts.
                        bundle.putString("selectedPersonId", personId);
                        IntentHelper.startActivityNewTask(mActivity, PersonContactsSelectActivity.class, bundle);
                    }

                    @Override
                    public void onLookupFinished(boolean notFound) {
                        // An openId with no match marks the response failed with the
                        // openid_not_exist message.
                        if (notFound) {
                            response.setSuccess(false);
                            response.setError(CursorUtils.getString(R.string.openid_not_exist));
                        }

                    }
                }).start(unionId);
            }

        } else {
            // Preselected people are added as selected_person_key only when parseTargets found at
            // least one.
            List<Person> persons = parseTargets(wbids);
            if (persons != null && persons.size() > 0) {
                bundle.putSerializable("selected_person_key", ((Serializable) persons));
            }
            bundle.putBoolean("is_from_light_app", true);
            if (StringUtils2.isBlank(unionId)) {
                IntentHelper.startActivityNewTask(mActivity, ForwardingSelectActivity.class, bundle);
            } else {
                // Same openId lookup as above, but the resolved id opens ForwardingSelectActivity.
                new ContactSelector(mActivity, new ContactSelector.ContactSelectListener() {
                    @Override
                    public void onPersonIdFound(String personId) {
                        bundle.putString("selectedPersonId", personId);
                        IntentHelper.startActivityNewTask(mActivity, ForwardingSelectActivity.class, bundle);
                    }

                    @Override
                    public void onLookupFinished(boolean notFound) {
                        if(notFound) {
                            response.setSuccess(false);
                            response.setError(CursorUtils.getString(R.string.openid_not_exist));
                        }
                    }
                }).start(unionId);
            }
        }
    }


}

/*
 * Adds one message, or a set of messages, to the user's favorites. Callers choose a setParam
 * variant: a single message, a single message with an owner, or a message list with group details.
 * getPureJSON then picks one of three builders. A single message without a msgId gets the file or
 * image payload, and msgType 16 gets the merge payload. Every other case gets the message-id
 * payload. The reply is not read.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.im.chat.entity.MergeMessageWrapper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteRequest extends BaseRequest<FavoriteRequest.FavoriteResult> {

    /**
     * Set by the two single-message setParam variants. When present, wrapMsgParam uses it to
     * choose the sender even after msgs has been filled.
     */
    private Message2 msg;
    /**
     * Set by the list variant of setParam, or filled by getPureJSON from msg. Once filled it stays
     * set, so later calls reuse it.
     */
    private List<Message2> msgs;

    /**
     * Optional owner shown as the favorite's source for file favorites; when ownerId is empty, the
     * current user is shown instead.
     */
    private String ownerId;
    private String ownerName;

    private String groupId;
    private String groupIcon;
    private String groupName;

    public FavoriteRequest(NetworkResponse2.RequestCallback<FavoriteResult> requestCallback) {
        super(UrlHelper.getUrl("openapi/client/v2/zone/favorite"), requestCallback);
    }

    //处理文件类型收藏
    private String wrapFileParam() throws JSONException {
        // Only msgType 8 and 15 produce a file payload; any other type returns an empty string,
        // which getPureJSON then sends as the body.
        if (msg.msgType != 8 && msg.msgType != 15) {
            return "";
        }
        FileMessageWrapper msgWrapper = new FileMessageWrapper(msg);
        JSONObject jo = new JSONObject();

        // Image extensions are sent as type 2 and all other files as type 16, and the same value
        // goes into both contentTypes and the body's contentType.
        int type = ImageUtils.isImageFile(msgWrapper.ext) ? 2 : 16;
        jo.put("contentTypes", type);

        JSONObject contentObject = new JSONObject();
        JSONArray detail = new JSONArray();
        // contentObject holds a reference to detail, so the body appended near the end of this
        // method still appears in the serialized output.
        contentObject.put("favoritebody", detail);

        JSONObject body = new JSONObject();
        body.put("ext", msgWrapper.ext);
        body.put("size", msgWrapper.size);
        body.put("content", msgWrapper.name);
        body.put("contentType", type);
        body.put("fileId", msgWrapper.fileId);
        // An empty send time is replaced with the current date and time.
        if (TextUtils.isEmpty(msgWrapper.sendTime))
            body.put("sendTime", DateUtils.getCurrentDateTime());
        else
            body.put("sendTime", msgWrapper.sendTime);
        jo.put("content", contentObject);
        jo.put("sourceType", 6);
        jo.put("sourceId", msgWrapper.fileId);
        jo.put("dataType", 1);
        jo.put("details", msgWrapper.name);
        //收藏列表用指定人进行显示
        JSONObject source = new JSONObject();
        //发转发当前用户的名字和头像
        if (TextUtils.isEmpty(ownerId)) {
            source.put("sourceName", CurrentUser.get().name);
            source.put("sourceImg", CurrentUser.get().photoUrl);
            body.put("sourceName", CurrentUser.get().name);
            body.put("sourceImg", CurrentUser.get().photoUrl);
        } else {
            source.put("sourceName", ownerName);
            body.put("sourceName", ownerName);
            if (!TextUtils.isEmpty(ownerId)) {
                Person p = PersonDataHelper.getInstance().getByPersonIdLocal(ownerId);
                if (p != null) {
                    source.put("sourceImg", p.photoUrl);
                    body.put("sourceImg", p.photoUrl);
                }

            }
        }

        detail.put(body);
        jo.put("source", source);
        return jo.toString();
    }

    //处理合并消息收藏
    private String wrapMergeMsgParam() throws JSONException {
        if (msg.msgType != 16) {
            return "";
        }
        MergeMessageWrapper msgWrapper = new MergeMessageWrapper(msg);
        JSONObject jo = new JSONObject();
        jo.put("dataType", 2);
        jo.put("contentTypes", 128);
        JSONArray msgIds = new JSONArray();
        // The merged message's own id goes in msgIds, and the wrapper's mergeId is sent as
        // mirrorId.
        msgIds.put(msg.msgId);
        jo.put("msgIds", msgIds);
        jo.put("sourceType", 2);
        jo.put("mirrorId", msgWrapper.mergeId);

        Person person = Cache.getPersonByWbId(msg.fromUserId);
        JSONObject senderJO = new JSONObject();
        // When the sender is not in the cache, only its personId is sent, with no name or photo.
        if (person != null) {
            senderJO.put("sourceName", person.name);
            senderJO.put("sourceImg", person.photoUrl);
        } else {
            senderJO.put("personId", msg.fromUserId);
        }
        jo.put("source", senderJO);
        return jo.toString();
    }


    /**
     * Needs msgs to be non-null, which getPureJSON ensures. More than one message is sent as a
     * group session: the source is groupName and groupIcon, with dataType 2. A single message uses
     * dataType 1 and the sender of msg, or of the only list element when msg is null.
     */
    private String wrapMsgParam() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray msgIds = new JSONArray();
        for (int i = 0; i < msgs.size(); i++) {
            msgIds.put(msgs.get(i).msgId);
        }
        jo.put("msgIds", msgIds);
        jo.put("sourceType", 2);
        JSONObject senderJO = new JSONObject();
        if (msgs.size() > 1) {
            //群聊会话
            senderJO.put("sourceName", groupName);
            senderJO.put("sourceImg", groupIcon);
            jo.put("dataType", 2);
        } else {
            jo.put("dataType", 1);
            Message2 msg = this.msg != null ? this.msg : msgs.get(0);
            //单人会话或自己对自己的会话
            if (CurrentUser.get().isCurrentMe(msg.fromUserId)) {
                senderJO.put("sourceName", CurrentUser.get().name);
                senderJO.put("sourceImg", CurrentUser.get().photoUrl);
            } else {
                Person person = Cache.getPersonByWbId(msg.fromUserId);
                if (person != null) {
                    senderJO.put("sourceName", person.name);
                    senderJO.put("sourceImg", person.photoUrl);
                } else {
                    senderJO.put("personId", msg.fromUserId);
                }
            }
        }

        jo.put("source", senderJO);
        return jo.toString();
    }


    @Override
    public String getPureJSON() throws JSONException {
        // With neither a message nor a list set, the body is null.
        if (msg == null && msgs == null) {
            return null;
        }
        String params = "";
        //文件、图片
        if (msgs == null && TextUtils.isEmpty(msg.msgId)) {
            params = wrapFileParam();
        }
        //合并消息
        else if (msg != null && msg.msgType == 16) {
            params = wrapMergeMsgParam();
        }
        //文本，语音，地理位置，言聊 会话收藏
        else {
            // Wraps the single message in a one-element list, so wrapMsgParam takes its dataType 1
            // path.
            if (msgs == null && msg != null) {
                msgs = new ArrayList<>();
                msgs.add(msg);
            }
            params = wrapMsgParam();
        }

        return params;
    }

    @Override
    protected FavoriteResult parse(String result) throws JsonParseException2 {
        // The reply body is ignored; callers get an empty result object on success.
        return new FavoriteResult();
    }

    public void setParam(Message2 msg) {
        this.msg = msg;
    }

    public void setParam(Message2 msg, String ownerId, String ownerName) {
        this.msg = msg;
        this.ownerId = ownerId;
        this.ownerName = ownerName;
    }

    public void setParam(List<Message2> msgs, String groupId, String groupIcon, String groupName) {
        this.msgs = msgs;
        this.groupId = groupId;
        this.groupIcon = groupIcon;
        this.groupName = groupName;
    }

    public class FavoriteResult {
    }
}

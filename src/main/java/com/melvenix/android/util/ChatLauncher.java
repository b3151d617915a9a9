/*
 * Sends fire-and-forget notifications to the server about read messages, menu clicks and opened
 * portal apps. markMessageRead checks that the contact is a public account and picks the ids, then
 * hands off to sendReadStatus, which builds an AppWarnClickRequest. markSessionRead sends a
 * MenuClickRequest, and reportAppOpen sends an OperateAppLogRequest. Each request goes through
 * NetRequestHelper.execute2 with an EmptyResponse2, and no result reaches the caller because every
 * method returns void.
 */
package com.melvenix.android.util;

import android.text.TextUtils;

import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.openaccess.request.AppWarnClickRequest;
import com.dornemex.openaccess.request.MenuClickRequest;
import com.dornemex.openaccess.request.OperateAppLogRequest;

public class ChatLauncher {

    /**
     * Only public-account contacts are handled; a null contact or a null msg sends nothing. An
     * empty groupId falls back to contact.id. Example: groupId "", contact.id "p1" and a msg from
     * "XT-10001" with sourceMsgId "s9" give sendReadStatus(null, "s9"), so the request carries no
     * pubId.
     */
    public static void markMessageRead(String groupId, Person contact, Message2 msg) {

        if (contact == null || !contact.isPublicAccount()) {
            return;
        }

        if (TextUtils.isEmpty(groupId)) {
            groupId = contact.id;
        }

        if (msg != null) {
            String msgId = msg.msgId;
            if ("XT-10001".equals(msg.fromUserId)) {
                msgId = msg.sourceMsgId;
                groupId = null;
            }
            sendReadStatus(groupId, msgId);
        }
    }

    /**
     * Nothing is sent when msgId is null or empty.
     */
    public static void sendReadStatus(String pubId, String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        AppWarnClickRequest request = new AppWarnClickRequest();
        request.msgId = msgId;

        // Only null skips pubId; an empty but non-null string is still sent.
        if (pubId != null) {
            request.pubId = pubId;
        }

        EmptyResponse2 response = new EmptyResponse2();
        NetRequestHelper.execute2(request, response, new ResultCallback() {
            @Override
            public void onResult(Object resultObject) {
                handleResponse((BaseResponse) resultObject);
            }

            public void handleResponse(BaseResponse response) {
                if (response.isOk()) {

                }
            }
        });
    }

    /**
     * Both ids must be non-empty, otherwise no request is sent.
     */
    public static void markSessionRead(String pubId, String menuId) {
        if (TextUtils.isEmpty(pubId) || TextUtils.isEmpty(menuId)) {
            return;
        }

        MenuClickRequest request = new MenuClickRequest();
        request.menuId = menuId;
        request.pubId = pubId;
        EmptyResponse2 response = new EmptyResponse2();
        NetRequestHelper.execute2(request, response, new ResultCallback() {
            @Override
            public void onResult(Object resultObject) {
                handleResponse((BaseResponse) resultObject);
            }

            public void handleResponse(BaseResponse response) {
                if (response.isOk()) {

                }
            }

        });

    }

    /**
     * Reports that a portal app was opened.
     */
    public static void reportAppOpen(PortalModel model) {

        // The app id is preferred and the pid is the fallback; with both empty nothing is sent.
        // Example: appId "" and pid "42" send appid "42". model must be non-null, since it is used
        // without a check.
        String menuName = model.getAppId();

        if (TextUtils.isEmpty(menuName)) {
            menuName = model.getPid();
        }

        if (TextUtils.isEmpty(menuName)) {
            return;
        }

        OperateAppLogRequest request = new OperateAppLogRequest();
        request.appid = menuName;

        EmptyResponse2 response = new EmptyResponse2();
        NetRequestHelper.execute2(request, response, new ResultCallback() {
            @Override
            public void onResult(Object resultObject) {
                handleResponse((BaseResponse) resultObject);
            }

            public void handleResponse(BaseResponse response) {
            }

        });
    }

}

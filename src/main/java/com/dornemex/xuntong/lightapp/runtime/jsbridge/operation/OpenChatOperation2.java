/*
 * Opens a chat screen for a person, public account or group named by the page's params. execute
 * routes by "openId": ids ending in ServerConfig.extSuffix open an external friend's chat, ids
 * starting with "XT-" go to openPersonChat, and other ids are looked up on the server by oid.
 * Without an openId, the "groupId" is checked with GroupChecker before a group chat opens. When
 * "isPopToRoot" is set, the chat is started for a result with RequestCodes.chatPopToRoot, and
 * onActivityResult then opens the home screen once the chat returns.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.media.PhotoHolder;
import com.dornemex.eas.eclite.message.openserver.PersonDetailResponse;
import com.dornemex.eas.eclite.message.openserver.PersonsByOidsRequest;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountsInfoRequest;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountsInfoResponse;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.xuntong.lightapp.runtime.GroupCheckListener;
import com.dornemex.xuntong.lightapp.runtime.GroupChecker;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.im.chat.ui.ChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 跳转到聊天页
 */
public class OpenChatOperation2 extends BaseOperation implements ActivityResultListener {
    public OpenChatOperation2(Activity act) {
        super(act);
    }

    /**
     * 跳转聊天页面(for result)
     */
    private void openChatForResult(Person p, int requestCode, String draft, String msgId) {
        // Puts the same extras as openChat but starts ChatActivity for a result, so the given
        // request code reaches onActivityResult when the chat closes.
        Intent intent = new Intent();

        intent.putExtra("userId", p.id);
        intent.putExtra("header", p);
        intent.putExtra("title", p.name);
        intent.putExtra("hasOpened", p.hasOpened());
        intent.putExtra("defaultPhone", p.defaultPhone);

        // The draft is skipped when StringUtils2.isBlank holds for it, while msgId is skipped only
        // when it is empty.
        if (!StringUtils2.isBlank(draft)) {
            intent.putExtra("draft", draft);
        }
        if (!TextUtils.isEmpty(msgId)) {
            intent.putExtra("msgId", msgId);
        }

        intent.setClass(mActivity, ChatActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings back a ChatActivity already in the task and closes the
        // activities above it, instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转聊天页面
     */
    private void openChat(Person p, String draft, String msgId) {
        // Builds the same intent as openChatForResult but starts it without a request code, so
        // nothing reaches onActivityResult for it.
        Intent intent = new Intent();
        intent.putExtra("userId", p.id);
        intent.putExtra("header", p);
        intent.putExtra("title", p.name);
        intent.putExtra("hasOpened", p.hasOpened());
        intent.putExtra("defaultPhone", p.defaultPhone);

        if (!StringUtils2.isBlank(draft)) {
            intent.putExtra("draft", draft);
        }
        if (!TextUtils.isEmpty(msgId)) {
            intent.putExtra("msgId", msgId);
        }

        intent.setClass(mActivity, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }

    /**
     * 公共账号跳转逻辑
     */
    private void openPersonChat(final String id) {
        // Resolves a public account id to a Person. run checks the local PersonDataHelper store
        // first and otherwise asks the server for that single id; success then opens the user info
        // screen if a person was found, and fail does nothing.
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            Person person = null;

            @Override
            public void success(Object result) {
                if (person != null) {
                    IntentHelper.openUserInfoWithSource(mActivity, person, "");
                }
            }

            @Override
            public void fail(Object object, AbsException e) {
            }

            @Override
            public void run(Object arg0) throws AbsException {
                Person listPerson = PersonDataHelper.getInstance().getByPersonId(id);
                if (listPerson != null) {
                    person = listPerson;
                } else {
                    // publicIds is a JSON array string holding just this id. The returned list is
                    // scanned for the entry whose id equals it.
                    PublicAccountsInfoRequest request = new PublicAccountsInfoRequest();
                    JSONArray array = new JSONArray();
                    array.put(id);
                    request.publicIds = array.toString();
                    PublicAccountsInfoResponse response = new PublicAccountsInfoResponse();
                    NetworkSender.send(request, response);
                    if (response != null && response.persons != null && !response.persons.isEmpty()) {

                        for (int i = 0; i < response.persons.size(); i++) {
                            if (response.persons.get(i).id.equals(id)) {
                                person = response.persons.get(i);
                                break;
                            }
                        }
                    }
                    // Every returned account is stored locally, not only the match, so later
                    // getByPersonId lookups find it.
                    PersonDataHelper.getInstance().insertOrUpdateBatch(response.persons, false);
                }
            }
        });

    }

    @Override
    public void execute(final JsRequest request, final JsResponse response) throws Exception {
        // With no params, the response is marked failed with the js_bridge_2 string, and the
        // method returns before the callback is kept open.
        JSONObject params = request.getParams();
        if (params == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }

        // The callback is kept open because most branches dispatch later, from a network or
        // group-check callback.
        response.setKeepCallback(true);


        final String openId = params.optString("openId");
        final String groupId = params.optString("groupId");
        final boolean isPopToRoot = params.optBoolean("isPopToRoot", false);
        final String draft = params.optString("draft");
        final String msgId = params.optString("msgId");

        if (!StringUtils2.isBlank(openId)) {
            // External contacts are read only from the local store: a known external friend opens
            // its chat, and anything else shows the user info page for the id.
            if (openId.endsWith(ServerConfig.extSuffix)) {
                Person p = PersonDataHelper.getInstance().getByPersonId(openId);

                if (p != null && p.isExtFriend()) {
                    if (isPopToRoot) {
                        openChatForResult(p, RequestCodes.chatPopToRoot, draft, msgId);
                    } else {
                        openChat(p, draft, msgId);
                    }
                } else {
                    IntentHelper.openUserInfoByModel(mActivity, openId, (PhotoHolder.BaseModel) null);
                }

            } else if (openId.startsWith("XT-")) {//如果是公共账号跳转
                openPersonChat(openId);
            } else {
                // Other ids are treated as oids and sent with the stored open token; the reply is
                // handled in the ResultCallback below.
                PersonsByOidsRequest personsRequest = new PersonsByOidsRequest();
                personsRequest.setOId(openId);
                personsRequest.setToken(AppPrefs.getInstance().getOpenToken());

                NetRequestHelper.execute2(personsRequest, new PersonDetailResponse(), new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        handleResponse((BaseResponse) result);
                    }

                    public void handleResponse(BaseResponse baseResponse) {
                        // The reply is dropped if the activity is finishing, so no chat is opened
                        // over a closing page.
                        if (ActivityUtils.isActivityFinishing(mActivity)) {
                            return;
                        }
                        if (!baseResponse.isOk()) {
                            response.setSuccess(false);
                            response.setError(SystemUtils.getString2(R.string.js_bridge_3));
                            response.dispatch();
                            return;
                        }

                        PersonDetailResponse detailResponse = (PersonDetailResponse) baseResponse;
                        Person p = detailResponse.getPersonDetail();

                        if (p == null) {
                            response.setSuccess(false);
                            response.setError(SystemUtils.getString2(R.string.js_bridge_3));
                            response.dispatch();
                            return;
                        }

                        // The server person is matched against the local store by its id; a local
                        // entry opens the chat and dispatches success.
                        Person info = PersonDataHelper.getInstance().getByPersonId(p.id);

                        if (info != null) {
                            if (isPopToRoot) {
                                openChatForResult(info, RequestCodes.chatPopToRoot, draft, msgId);
                            } else {
                                openChat(info, draft, msgId);
                            }

                            response.setSuccess(true);
                            response.dispatch();
                        } else {
                            // Without a local entry, a person with a wbUserId is opened as an
                            // external contact whose id is the wbUserId plus extSuffix and whose
                            // name is userName, falling back to name when userName is blank. A
                            // person without a wbUserId gets the js_bridge_3 error.
                            if (!StringUtils2.isBlank(p.wbUserId)) {
                                Person person = new Person();
                                person.id = p.wbUserId + ServerConfig.extSuffix;
                                person.name = StringUtils2.isBlank(p.userName) ? p.name : p.userName;
                                person.photoUrl = p.photoUrl;
                                person.status = p.status;
                                person.jobTitle = p.jobTitle;
                                person.defaultPhone = p.defaultPhone;
                                person.department = p.department;
                                openChat(person, draft, msgId);
                            } else {
                                response.setSuccess(false);
                                response.setError(SystemUtils.getString2(R.string.js_bridge_3));
                                response.dispatch();
                            }
                        }
                    }
                });
            }
        } else {
            // GroupChecker reports through the listener whether the group exists: an existing
            // group opens ChatActivity by "groupId" and dispatches success, and a missing group
            // dispatches the js_bridge_4 error.
            if (!StringUtils2.isBlank(groupId)) {
                new GroupChecker(new GroupCheckListener() {
                    @Override
                    public void onGroupChecked(boolean isExists) {
                        if (isExists) {
                            Intent intent = new Intent(mActivity, ChatActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                            intent.putExtra("groupId", groupId);

                            if (!StringUtils2.isBlank(draft)) {
                                intent.putExtra("draft", draft);
                            }
                            if (!TextUtils.isEmpty(msgId)) {
                                intent.putExtra("msgId", msgId);
                            }
                            if (isPopToRoot) {
                                mActivity.startActivityForResult(intent, RequestCodes.chatPopToRoot);
                            } else {
                                mActivity.startActivity(intent);
                            }

                            response.setSuccess(true);
                            response.dispatch();
                        } else {
                            response.setSuccess(false);
                            response.setError(SystemUtils.getString2(R.string.js_bridge_4));
                            response.dispatch();
                        }
                    }
                }, groupId).checkGroupExists(groupId);
            } else {
                // Reached when neither openId nor groupId was given; fails with js_bridge_5.
                response.setSuccess(false);
                response.setError(SystemUtils.getString2(R.string.js_bridge_5));
                response.dispatch();
            }
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a pop-to-root chat returns, the home screen is opened with a null Uri whatever the
        // result code; the method always returns false.
        if (requestCode == RequestCodes.chatPopToRoot) {
            IntentHelper.openHomeWithUri(mActivity, (Uri) null);
        }
        return false;
    }
}

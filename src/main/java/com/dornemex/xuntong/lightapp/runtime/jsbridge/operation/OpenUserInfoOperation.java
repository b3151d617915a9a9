/*
 * Opens a contact's profile screen from the openId in a JS request. An openId ending with
 * ServerConfig.extSuffix is opened directly. Any other openId is first resolved through a
 * PersonsByOidsRequest that carries the stored open token, and the returned Person decides which
 * profile screen starts. execute only forwards to openUser, and the response is kept open once a
 * nonblank openId is present.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.message.openserver.PersonDetailResponse;
import com.dornemex.eas.eclite.message.openserver.PersonsByOidsRequest;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;

import org.json.JSONObject;

/**
 * <P>使用openId点击查看详情</P>
 */
public class OpenUserInfoOperation extends BaseOperation {
    public OpenUserInfoOperation(Activity activity) {
        super(activity);
    }

    private void openUser(JsRequest Request, final JsResponse cb) {
        JSONObject params = Request.getParams();
        // These early failures only set fields on cb; the callback is not kept yet, so
        // handleRequest sends it.
        if (params == null) {
            cb.setSuccess(false);
            cb.setError(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }
        // org.json's optString returns an empty string for a missing key, so a missing openId
        // falls into the blank check.
        String openId = params.optString("openId");
        if (StringUtils2.isBlank(openId)) {
            cb.setSuccess(false);
            cb.setError(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        } else {
            //绑定动态回调
            mResponse.setKeepCallback(true);
            // Example: for a suffix S, the openId "abcS" opens the profile directly, while "abc"
            // goes through the network lookup.
            if (openId.endsWith(ServerConfig.extSuffix)) {
                // Request code -1 means no result comes back to this operation, so the reply is
                // sent right away.
                IntentHelper.openUserInfoByIdForResult(mActivity, openId, -1);
                mResponse.succeed(null);
            } else {
                PersonsByOidsRequest request = new PersonsByOidsRequest();
                request.setOId(openId);
                request.setToken(AppPrefs.getInstance().getOpenToken());
                // The lookup runs asynchronously, so the reply is sent from handleResponse rather
                // than from this method.
                NetRequestHelper.execute2(request, new PersonDetailResponse(), new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        handleResponse((BaseResponse) result);
                    }

                    public void handleResponse(BaseResponse actionResponse) {
                        // A reply arriving after the activity closes is answered with a failure.
                        if (ActivityUtils.isActivityFinishing(mActivity)) {
                            mResponse.onFail("");
                            return;
                        }
                        // A response that is not OK is answered with a failure.
                        if (actionResponse.isOk()) {
                            Person person = ((PersonDetailResponse) actionResponse).getPersonDetail();
                            // Even an OK response fails the call when it carries no Person.
                            if (person == null) {
                                mResponse.onFail("");
                                return;
                            }
                            // A nonblank wbUserId opens XTUserInfoFragmentNewActivity with userId
                            // set to that id plus extSuffix. For example, "u1" becomes "u1"
                            // followed by the suffix. Otherwise the Person itself goes to
                            // openUserInfoNoResult.
                            String wbUserId = person.wbUserId;
                            if (!StringUtils2.isBlank(wbUserId)) {
                                Intent intent = new Intent();
                                intent.setClass(mActivity, XTUserInfoFragmentNewActivity.class);
                                intent.putExtra("userId", wbUserId + ServerConfig.extSuffix);
                                mActivity.startActivity(intent);
                            } else {
                                IntentHelper.openUserInfoNoResult(mActivity, person);
                            }
                            // Success is sent as soon as the screen starts; nothing from that
                            // screen comes back to this call.
                            mResponse.succeed(null);
                        } else {
                            mResponse.onFail("");
                        }
                    }
                });
            }

        }
    }

    @Override
    public void execute(JsRequest request, JsResponse cb) throws Exception {
        openUser(request, cb);
    }
}

/*
 * Turns the results of activities started for a web page back into answers for that page. Most
 * answers are JSON objects passed to ActivityJSBridge.returnResult; the rest are file URIs handed
 * to a pending web view file chooser through webView.onReceiveValue. onActivityResult is the
 * single entry point and dispatches on the request code. Codes 18 to 20 are answered whatever the
 * result code; every other code is handled only on RESULT_OK, and for those codes any other result
 * just clears the chooser. Image flows span several activities: the crop and camera handlers start
 * a follow-up activity with code 3 or 10, and the file field carries the image between those
 * steps. Background work goes through RequestManager, and the id of the latest task is kept in
 * requestId so that onDestroy can cancel it.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.app.Activity;
import com.welrirex.imagechoose.util.FilePathResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.domain.FileRecord;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.openaccess.request.FileDownloadUrlRequest;
import com.dornemex.openaccess.request.JsonArrayResponse;
import com.dornemex.eas.eclite.message.openserver.PersonInfoRequest;
import com.dornemex.eas.eclite.message.openserver.UserListResponse;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.Base64Utils;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.MediaScanUtils;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持from h5 <---> to 轻应用，的交互方式的逻辑处理
 *
 */
public class ActivityJSBridgeImplForResult {

    /**
     * Owning bridge. It supplies the activity, its web view, the camera file, the needFetchEmail
     * flag and returnResult, which is the channel every handler answers through.
     */
    private ActivityJSBridge activityJSBridge;

    /**
     * Id of the most recent RequestManager task, or -1 until one is started. Each new request
     * overwrites it, so onDestroy can cancel only the latest task, even when several were started.
     */
    private int requestId = -1;

    /**
     * Rejects a null bridge up front, because every handler dereferences it without checking.
     */
    public ActivityJSBridgeImplForResult(ActivityJSBridge activityJSBridge) {
        if (activityJSBridge == null) {
            throw new IllegalArgumentException("ActivityJSBridgeImplForResult() activityJSBridge can't be null...");
        }
        this.activityJSBridge = activityJSBridge;
    }

    /**
     * Any exception from a handler is caught and only logged, for example a null data Intent
     * reaching getSerializableExtra. In that case the page receives no callback for the request.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Codes 18, 19 and 20 are checked before the result code, so they report an empty
            // success object even when the launched activity was cancelled.
            if (requestCode == 18) {
                handleEmptyJsonResult(resultCode, data);
            } else if(requestCode == 19){
                handleEmptyJsonResultTwo(resultCode, data);
            } else if(requestCode == 20){
                handleEmptyJsonResultThree(resultCode, data);
            } else if (resultCode == Activity.RESULT_OK) {
                // 一键邀请  选择人员 requestcode=1
                if (requestCode == 1) {
                    // onActivityResult with email
                    handleSelectPersonWithEmailResult(resultCode, data);
                }
                // 选择人员 requestcode=12
                else if (requestCode == 12) {
                    // Codes 12 and 17 share one handler. The only difference is the hasDetails
                    // flag: 17 adds phone, personId and the remark fields to each person.
                    handleSelectPersonResult(resultCode, data, false);
                }
                // 选择人员 requestcode=17
                else if (requestCode == 17) {
                    handleSelectPersonResult(resultCode, data, true);
                }
                // 选择相片（多选） requestCode=7
                else if (requestCode == 7) {
                    // Code 7 is the multi-image picker and code 27 the single-image picker. Both
                    // feed the web view chooser when one is pending, and otherwise continue to the
                    // filter screen.
                    handleMultiImagePickResult(resultCode, data);
                }
                // 选择照片 requestCode=27   plugin icon
                else if (requestCode == 27) {
                    handleImagePickResult(resultCode, data);
                }
                // 裁剪图片 requestCode=2
                else if (requestCode == 2) {
                    // onActivityResult with crop file
                    handleCropRequestResult(resultCode, data);
                }
                // 相机拍摄，裁剪图片并上传 requestCode=9
                else if (requestCode == 9) {
                    // onActivityResult with camera file return base64
                    handleCameraResult(resultCode, data);
                }
                // 相机拍摄，裁剪并返回本地路径 requestCode=8
                else if (requestCode == 8) {
                    handleCameraFileResult(resultCode, data);
                }
                // 裁剪返回 requestCode=10
                else if (requestCode == 10) {
                    handlePreviewResult(resultCode, data);
                }
                // 裁剪返回 requestCode=3   //plugin相机
                else if (requestCode == 3) {
                    // onActivityResult with taken photo
                    handleTakenPhotoResult(resultCode, data);
                }
                // 二维码 requestCode=5
                else if (requestCode == 5) {
                    handleQrCodeResult(resultCode, data);
                }
                // 选择部门 requestCode=6
                else if (requestCode == 6) {
                    handleDepartmentResult(resultCode, data);
                }
                // 部门和成员 requestCode=11
                else if (requestCode == 11) {
                    handleDepartmentAndPersonResult(resultCode, data);
                }
                // 文件上传 requestCode=4
                else if (requestCode == 4) {
                    handleFileUploadResult(resultCode, data);
                }
                // 地理位置 requestCode=13
                else if (requestCode == 13) {
                    handleLocationResult(resultCode, data);
                }
                // 设置部门头像 requestCode=16
                else if (requestCode == 16) {
                    handleDeptHeaderResult(resultCode, data);
                }
                // 选择多部门 requestCode=21
                else if (requestCode == 21) {
                    handleDeptListResult(resultCode, data);
                }
                // 打开首页 requestCode=22
                else if (requestCode == 22) {
                    // Code 22 opens the home screen with a null URI and sends nothing back to the
                    // page.
                    IntentHelper.openHomeWithUri((Activity) activityJSBridge.activity, (Uri) null);
                }
                // 选择本地联系人 requestcode=23
                else if (requestCode == 23) {
                    handleCloudhubContactResult(resultCode, data);
                }
                // 选择手机联系人 requestcode=24
                else if (requestCode == 24) {
                    handleMobileContactResult(resultCode, data);
                }
                //选择用户来自部门  requestcode=25
                else if (requestCode == 25) {
                    handleSelectDeptPersonResult(resultCode, data);
                }
                //返回到上一个页面 requestcode=26
                else if (requestCode == 26) {
                    handleEmptyResult(resultCode, data);
                } else if (requestCode == 28) {
                    // Code 28 is a plain file chooser. The single returned URI is passed both as
                    // the single value and as a one-element array. When there is no data or no
                    // URI, both arguments are null, which clears the chooser.
                    Uri uri = data==null?null:data.getData();
                    Uri[] results = null;
                    if (uri!=null){
                        results = new Uri[]{uri};
                    }
                    if (activityJSBridge.activity.webView !=null){
                        activityJSBridge.activity.webView.onReceiveValue(uri,results);
                    }
                }

            } else {
                // For every code other than 18 to 20, a result other than RESULT_OK only clears a
                // pending web view file chooser. returnResult is not called here, so the page sees
                // no answer through the bridge.
                if (activityJSBridge.activity.webView !=null){
                    activityJSBridge.activity.webView.onReceiveValue(null,null);
                }
            }
        } catch (Exception e) {
            Logger.error("Web", "onActivityResult:" + e.getMessage());
        }
    }

    /**
     * Cancels the last background task this object started, passing true to cancelTask. Ids of 0
     * or below are skipped, which covers the initial -1 when nothing was ever requested.
     */
    public void onDestroy() {
        if (requestId > 0) {
            RequestManager.getInstance().getExecutor().cancelTask(requestId, true);
        }
    }

    /**
     * requestCode=13
     *
     * @param resultCode
     * @param data
     */
    private void handleLocationResult(int resultCode, Intent data) {
        // Reads the serialized location extra and converts it with kdLocationToJson. A missing
        // location and a JSON conversion failure are both answered with a null result.
        KDLocation location = (KDLocation) data.getSerializableExtra("location");
        if (location != null) {
            try {
                JSONObject json = KDLocation.kdLocationToJson(location);
                activityJSBridge.returnResult(json, false);
            } catch (JSONException e) {
                activityJSBridge.returnResult(null, false);
            }
        } else {
            activityJSBridge.returnResult(null, false);
        }
    }

    /**
     * Code 16. Reads the header people list, org id and department name from the result and
     * forwards them to sendDeptHeaders.
     */
    private void handleDeptHeaderResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<Person> hlist = (List<Person>) data.getSerializableExtra("req_set_deptheader_result");
            String orgid = data.getStringExtra("req_setdeptheader_orgid");
            String orgName = data.getStringExtra("req_setdeptheader_deptname");
            sendDeptHeaders(orgid, orgName, hlist);
        } else {
            activityJSBridge.returnResult(null, false);
        }
    }

    /**
     * Asks the media scanner to index the file by its absolute path. A null file is ignored.
     */
    private void refreshImageFile(File file){
        if (file != null){
            MediaScanUtils.scanMediaFile(activityJSBridge.activity, file.getAbsolutePath());
        }
    }

    /**
     * The three empty-result handlers for codes 18 to 20 ignore their arguments and send an empty
     * JSON object as the success value.
     */
    private void handleEmptyJsonResult(int resultCode, Intent data) {
        activityJSBridge.returnResult(new JSONObject(), false); //成功回调
    }

    private void handleEmptyJsonResultTwo(int resultCode, Intent data) {
        activityJSBridge.returnResult(new JSONObject(), false); //成功回调
    }

    private void handleEmptyJsonResultThree(int resultCode, Intent data) {
        activityJSBridge.returnResult(new JSONObject(), false); //成功回调
    }

    /**
     * 选择人员时，将数据返回到H5
     *
     * @param hasDetails
     */
    private void handleSelectPersonResult(int resultCode, Intent data, boolean hasDetails) {
        if (resultCode == Activity.RESULT_OK) {
            // The picker hands its selection over through the SelectedPersonStore singleton, not
            // the Intent. The slot is cleared right after reading so that a later result cannot
            // pick up the same list again.
            List<Person> plist = (List<Person>) SelectedPersonStore.getInstance().getObject();
            SelectedPersonStore.getInstance().setObject(null);
            // Ids the picker returns separately from the person list. sendSelectedPersons appends
            // each non-empty one as an entry that holds only an openId.
            List<String> whiteList = (List<String>) data.getSerializableExtra("extra_whitelist_lightapp");
            // A null list is reported under the selectPesron_noback label and answered with a null
            // result. An empty list goes on and can still produce entries from the whitelist.
            if (plist == null || plist.size() < 0) { // 用户信息什么也没返回直接报错
                TrackUtils.reportWithLabel("selectPesron_noback", "onActivityResult");
                activityJSBridge.returnResult(null, false);
                return;
            }
            // Neither code 12 nor code 17 asks for the hashed wbUserId, so the last flag is false
            // here.
            sendSelectedPersons(plist, whiteList, hasDetails, false);
        } else {
            activityJSBridge.returnResult(null, false);
        }
    }

    /**
     * 发送用户信息到H5
     *
     * @param plist
     * @param hasDetails
     * @param hasWbUserId
     */
    private void sendSelectedPersons(List<Person> plist, List<String> whiteList, boolean hasDetails,
            boolean hasWbUserId) {
        // Builds the persons array in a fixed order: the chosen people come first, in selection
        // order, followed by the whitelist ids.
        JSONArray pArray = new JSONArray();
        try {
            for (Person p : plist) {
                String openId = p.oid;
                String name = p.name;
                String avatatUrl = p.photoUrl;
                // Missing phone and remark values become empty strings, so when hasDetails is set
                // those keys always hold strings. personId is put as it is.
                String phone = StringUtils.isEmpty(p.defaultPhone) ? ""
                        : p.defaultPhone;
                String personId = p.id;
                String remark_name = StringUtils.isEmpty(p.remark_name) ? ""
                        : p.remark_name;
                String remark_companyName = StringUtils.isEmpty(p.remark_companyname) ? ""
                        : p.remark_companyname;
                // wbUserId is only ever sent as the lowercased result of Md5Util.md5, not as the
                // stored value. A blank value becomes an empty string and is then left out of the
                // entry.
                String wbUserId = StringUtils.isBlank(p.wbUserId) ? ""
                        : Md5Util.md5(p.wbUserId).toLowerCase();
                // A person is skipped only when both openId and personId are empty. Either one is
                // enough for the entry to be sent, so openId may itself be empty in the output.
                if (StringUtils.isEmpty(openId) && StringUtils.isEmpty(personId)) {
                    continue;
                }

                JSONObject person = new JSONObject();
                person.put("openId", openId);
                person.put("name", name);
                // A blank photo URL is replaced by ServerConfig.getPhotoUrl(null), so every sent
                // entry has an avatarUrl value from one of the two sources.
                person.put("avatarUrl",
                        StringUtils.isBlank(avatatUrl) ? ServerConfig.getPhotoUrl(null)
                                : avatatUrl);
                if (hasDetails) {
                    person.put("phone", phone);
                    person.put("personId", personId);
                    person.put("remarkName", remark_name);
                    person.put("remarkCompanyName", remark_companyName);
                }

                // The key is written as wbUseId. It appears only when hasWbUserId is set and the
                // hashed value is non-blank.
                if (hasWbUserId && !StringUtils.isBlank(wbUserId)) { //加入wbuserId
                    person.put("wbUseId", wbUserId);
                }

                pArray.put(person);
            }
            // Whitelist entries carry only openId, with no name or avatar. An id that is also
            // among the chosen people therefore appears twice, once with full fields and once
            // bare.
            if (whiteList != null && !whiteList.isEmpty()) {
                for (String whiteId : whiteList) {
                    if (StringUtils.isEmpty(whiteId)) {
                        continue;
                    }
                    JSONObject person = new JSONObject();
                    person.put("openId", whiteId);
                    pArray.put(person);
                }
            }
            if (pArray == null || pArray.length() < 0) { // 用户信息什么也没返回直接报错
                TrackUtils.reportWithLabel("selectPesron_noback", "toJumpSelectPersons");
                activityJSBridge.returnResult(null, false);
                return;
            }
            JSONObject pJsonObject = new JSONObject();
            // The result has the shape {persons:[...]}. For example, one named person plus one
            // whitelist id gives a two-element array: the full entry first, then {openId} alone.
            pJsonObject.put("persons", pArray);

            if (pJsonObject != null) {
                activityJSBridge.returnResult(pJsonObject, false);
            }
        } catch (Exception e) {
            // A JSON failure part-way through is only logged, and the page then receives no answer
            // at all.
            Logger.error("WebActivity", "toJumpSelectPerson:" + e.getMessage());
        }
    }

    /**
     * 选择人员结果（含邮箱）
     */
    private void handleSelectPersonWithEmailResult(int resultCode, Intent data) {
        // Code 1. Unlike the code 12 and 17 path, an empty list is answered with null here as
        // well, so sendPersonsWithEmails always receives at least one person.
        if (resultCode == Activity.RESULT_OK) {
            List<Person> plist = (List<Person>) SelectedPersonStore.getInstance().getObject();
            SelectedPersonStore.getInstance().setObject(null);
            if (plist == null || plist.size() <= 0) { // 用户信息什么也没返回直接报错
                activityJSBridge.returnResult(null, false);
                return;
            }
            sendPersonsWithEmails(plist);
        } else {
            activityJSBridge.returnResult(null, false);
        }
    }

    /**
     * Code 25. People chosen from a department are sent without details and without whitelist ids,
     * but with the hashed wbUserId when one exists.
     */
    private void handleSelectDeptPersonResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<Person> plist = (List<Person>) SelectedPersonStore.getInstance().getObject();
            SelectedPersonStore.getInstance().setObject(null);
            if (plist == null || plist.size() <= 0) { // 用户信息什么也没返回直接报错
                activityJSBridge.returnResult(null, false);
                return;
            }
            sendSelectedPersons(plist, null, false, true);
        } else {
            activityJSBridge.returnResult(null, false);
        }
    }

    /**
     * Header people without an id are dropped. The org id and name are still sent when the list is
     * null, which gives {orgId, orgName, headers:[]}.
     */
    private void sendDeptHeaders(String orgid, String orgName, List<Person> hlist) {
        JSONArray headers = new JSONArray();
        try {
            if (hlist != null) {
                for (Person p : hlist) {
                    String name = p.name;
                    String avatatUrl = p.photoUrl;
                    String personId = p.id;
                    if (StringUtils.isEmpty(personId)) continue;
                    JSONObject header = new JSONObject();
                    header.put("name", name);
                    header.put("avatarUrl", avatatUrl);
                    header.put("personId", personId);
                    headers.put(header);
                }
            }
            JSONObject result = new JSONObject();
            result.put("orgId", orgid);
            result.put("orgName", orgName);
            result.put("headers", headers);
            if (result != null) {
                activityJSBridge.returnResult(result, false);
            } else {
                activityJSBridge.returnResult(null, false);
            }
        } catch (Exception e) {
            Logger.error("ActivityJSBridgeImplForResult", "setDeptResultToLightAPP:" + e.getMessage());
        }
    }

    /**
     * The bridge's needFetchEmail flag picks one of two modes. Either each person's emails are
     * fetched from the server by id, or the page is answered at once with ids, names and avatars
     * only.
     */
    private void sendPersonsWithEmails(List<Person> plist) {
        final JSONArray pArray = new JSONArray();
        // These are final because the asynchronous callback fills them. They are declared here but
        // only populated in the email-fetch branch.
        final JSONObject person = new JSONObject();
        try {
            if (activityJSBridge.needFetchEmail) { //选人员没有邮箱
                ArrayList<String> iLists = new ArrayList<String>();
                for (Person p : plist) {
                    iLists.add(p.id);
                }
                final JSONArray jsonArray = new JSONArray(iLists);
                PersonInfoRequest request = new PersonInfoRequest();
                // The ids go to the server as the string form of a JSON array, so two people with
                // ids a and b become ["a","b"].
                request.ids = jsonArray.toString();
                NetRequestHelper.execute2(request, new UserListResponse(), new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        handleResponse((BaseResponse) result);
                    }

                    public void handleResponse(BaseResponse response) {
                        // The answer is dropped silently when the activity is finishing or the
                        // response is not OK. No null result is sent in those cases.
                        if (!ActivityUtils.isActivityFinishing(activityJSBridge.activity) && response.isOk()) {
                            UserListResponse response1 = (UserListResponse) response;
                            if (response1 != null && response1.users != null) {
                                for (int i = 0; i < response1.users.size(); i++) {
                                    JSONArray emailArray = new JSONArray();
                                    JSONObject personEmail = new JSONObject();
                                    ContactPerson p = response1.users.get(i);
                                    String personId = p.id;
                                    String personName = p.name;
                                    String avatatUrl = p.photoUrl;
                                    // A user with an empty id still gets an entry, but it holds
                                    // only the emails array.
                                    if (!StringUtils.isEmpty(personId)) {
                                        try {
                                            personEmail.put("personId", personId);
                                            personEmail.put("personName", personName);
                                            personEmail.put("avatarUrl", avatatUrl);
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    if (p.mLoginContacts != null) {
                                        for (int j = 0; j < p.mLoginContacts.size(); j++) {
                                            // Only login contacts of type E are taken as email
                                            // addresses, and blank values are skipped, so emails
                                            // may be an empty array.
                                            if (response1.users.get(i).mLoginContacts.get(j).type.equals("E")) {
                                                String email = response1.users.get(i).mLoginContacts.get(j).value;
                                                if (!StringUtils.isBlank(email)) {
                                                    emailArray.put(email);
                                                }
                                            }
                                        }
                                    }
                                    try {
                                        personEmail.put("emails", emailArray);
                                        pArray.put(personEmail);
                                        // persons is put again after each user. It always refers
                                        // to the same pArray, so the final object is the same as
                                        // putting it once.
                                        person.put("persons", pArray);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (person != null) {
                                    // Sends {persons:[{personId, personName, avatarUrl,
                                    // emails:[...]}]} after all returned users are processed.
                                    // Nothing is sent when the users list is null.
                                    activityJSBridge.returnResult(person, false);
                                }
                            }
                        }
                    }
                });
                // The flag is reset as soon as the request is queued, before the response arrives.
                // The next selection therefore takes the local path unless the bridge sets the
                // flag again.
                activityJSBridge.needFetchEmail = false;
            } else {
                // Local path: the same three fields without emails, skipping people whose id is
                // empty. The result is sent immediately.
                for (Person p : plist) {
                    String personId = p.id;
                    String personName = p.name;
                    String avatatUrl = p.photoUrl;
                    if (StringUtils.isEmpty(personId)) {
                        continue;
                    }
                    JSONObject personEmail = new JSONObject();
                    personEmail.put("personId", personId);
                    personEmail.put("personName", personName);
                    personEmail.put("avatarUrl", avatatUrl);
                    pArray.put(personEmail);
                }
                JSONObject pJsonObject = new JSONObject();
                pJsonObject.put("persons", pArray);
                if (pJsonObject != null) {
                    activityJSBridge.returnResult(pJsonObject, false);
                }
            }
        } catch (Exception e) {
            Logger.error("WebActivity", "toJumpSelectPerson:" + e.getMessage());
        }
    }

    /**
     * Code 23. The selection arrives as a serialized list in the Intent. A null list is answered
     * with null, while an empty list gives {contacts:[]}.
     */
    private void handleCloudhubContactResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<Person> contacts = (List<Person>) data.getSerializableExtra("select_cloudhub_contact_result");
            if (contacts == null) {
                activityJSBridge.returnResult(null, false);
            } else {
                sendCloudhubContacts(contacts);
            }
        } else {
            activityJSBridge.returnResult(null, false);
        }
    }

    /**
     * Code 24. Same flow for phone contacts, read from their own extra.
     */
    private void handleMobileContactResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<PhoneContact> contacts = (List<PhoneContact>) data.getSerializableExtra("select_mobile_contact_result");
            if (contacts == null) {
                activityJSBridge.returnResult(null, false);
            } else {
                sendMobileContacts(contacts);
            }
        } else {
            activityJSBridge.returnResult(null, false);
        }
    }

    /**
     * 发送本地联系人到h5
     *
     * @param contacts
     */
    private void sendCloudhubContacts(List<Person> contacts) {
        // Each entry holds name (an empty string when missing) and openId. Contacts without an
        // openId are dropped before the entry is built.
        if (contacts != null) {
            JSONArray pArray = new JSONArray();
            try {
                if (contacts != null) {
                    for (Person p : contacts) {
                        String name = p.name;
                        String oId = p.oid;
                        //默认过滤没有openId的本地联系人
                        if (StringUtils.isEmpty(oId)) {
                            continue;
                        }
                        JSONObject person = new JSONObject();
                        name = StringUtils.isEmpty(name) ? "" : name;
                        person.put("name", name);
                        oId = StringUtils.isEmpty(oId) ? "" : oId;
                        person.put("openId", oId);
                        pArray.put(person);
                    }
                }
                JSONObject pJsonObject = new JSONObject();
                pJsonObject.put("contacts", pArray);
                if (pJsonObject != null) {
                    activityJSBridge.returnResult(pJsonObject, false);
                } else {
                    activityJSBridge.returnResult(null, false);
                }
            } catch (Exception e) {
                Logger.error("ActivityJSBridgeImplForResult", "selectCloudhubContactResult:" + e.getMessage());
            }
        }
    }

    /**
     * 发送本地手机联系人到h5
     *
     * @param contacts
     */
    private void sendMobileContacts(List<PhoneContact> contacts) {
        // Uses the number from getNumberFixed. Contacts without a number are dropped, names
        // default to empty strings, and the output is {contacts:[{name, phone}]}.
        if (contacts != null) {
            JSONArray pArray = new JSONArray();
            try {
                if (contacts != null) {
                    for (PhoneContact p : contacts) {
                        String name = p.getName();
                        String number = p.getNumberFixed();
                        //默认过滤没有number的手机联系人
                        if (StringUtils.isEmpty(number)) {
                            continue;
                        }
                        JSONObject person = new JSONObject();
                        name = StringUtils.isEmpty(name) ? "" : name;
                        person.put("name", name);
                        number = StringUtils.isEmpty(number) ? "" : number;
                        person.put("phone", number);
                        pArray.put(person);
                    }
                }
                JSONObject pJsonObject = new JSONObject();
                pJsonObject.put("contacts", pArray);
                if (pJsonObject != null) {
                    activityJSBridge.returnResult(pJsonObject, false);
                } else {
                    activityJSBridge.returnResult(null, false);
                }
            } catch (Exception e) {
                Logger.error("ActivityJSBridgeImplForResult", "selectCloudhubContactResult:" + e.getMessage());
            }
        }
    }

    /**
     * Code 26. On success an empty object is sent so the page knows the screen was closed
     * normally; otherwise null is sent.
     */
    private void handleEmptyResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            JSONObject json = new JSONObject();
            activityJSBridge.returnResult(json, false);
        } else {
            activityJSBridge.returnResult(null, false);
        }
    }

    /**
     * Wraps one image into the sl list, using its own path as the thumb and the rotation
     * BitmapUtils reports for it. It then starts the filter screen with code 10, and
     * handlePreviewResult uploads what that screen returns.
     */
    private void openPhotoFilter(Activity activity, String filePath) {
        ArrayList<ImageUrl> sl = new ArrayList<>();
        int rotateDegree = BitmapUtils.getRotateDegree(filePath);
        ImageUrl imageUrl = new ImageUrl(filePath);
        imageUrl.setThumbUrl(filePath);
        imageUrl.setRotateDegree(rotateDegree);
        sl.add(imageUrl);
        Intent intent = new Intent();
        intent.setClass(activity, PhotoFilterActivity.class);
        intent.putExtra("sl", sl);
        activity.startActivityForResult(intent, 10);
    }

    private void handleImagePickResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Code 27. The picked URI is resolved to a file path. When the path is empty, the flow
            // ends here without any answer.
            final String filePath = FilePathResolver.getPath(activityJSBridge.activity, data.getData());
            if (StringUtils2.isNotEmpty(filePath)) {

                // When the web view has a pending file chooser, the original path is delivered to
                // it, bypassing the filter screen and the upload.
                if (this.activityJSBridge.activity.webView!=null && this.activityJSBridge.activity.webView.hasValueCallback()){
                    // The background step only copies the path. Delivery happens in success, after
                    // run completes, and is skipped if the web view is gone by then.
                    requestId = RequestManager.request(null, new RequestManager.RequestCallback() {
                        private String localPath;
                        @Override
                        public void run(Object param) throws AbsException {
                            localPath = filePath;
                        }

                        @Override
                        public void success(Object result) {
                            if (localPath!=null){
                                File file = new File(localPath);
                                if(activityJSBridge.activity.webView!=null) {
                                    activityJSBridge.activity.webView.onReceiveValue(FileUriUtils.fromFile(file),
                                            new Uri[]{FileUriUtils.fromFile(file)});
                                }
                            }
                        }

                        @Override
                        public void fail(Object param, AbsException exception) {
                            if(activityJSBridge.activity.webView!=null) {
                                activityJSBridge.activity.webView.onReceiveValue(null,null);
                            }
                        }
                    });
                    return;
                }

                // Without a chooser, the image goes through the filter screen and continues in
                // handlePreviewResult.
                openPhotoFilter(this.activityJSBridge.activity, filePath);
            }

        } else {
            activityJSBridge.returnResult(null, false);
        }
    }

    private void handleMultiImagePickResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // result_original tells whether the user asked for the original image instead of a
            // compressed copy.
            boolean raw = data.getExtras().getBoolean("result_original");
            List<ru.truba.touchgallery.model.MediaItem> pathList = (List<ru.truba.touchgallery.model.MediaItem>) data.getExtras().get(
                    "result");

            if (pathList == null || pathList.size() == 0) {
                activityJSBridge.returnResult(null, false);
                return;
            }

            // Every chosen item is turned into a file URI in the picker's order, so a pending
            // chooser receives all selected images.
            List<Uri> filelist = new ArrayList<>();
            for (ru.truba.touchgallery.model.MediaItem item : pathList) {
                filelist.add(FileUriUtils.fromFile(new File(item.getData())));
            }
            Uri[] uris = new Uri[filelist.size()];
            filelist.toArray(uris);
            if(activityJSBridge.activity.webView !=null&& activityJSBridge.activity.webView.hasValueCallback()){
                // Multi-select passes only the array, with a null single value, and skips the
                // filter screen.
                activityJSBridge.activity.webView.onReceiveValue(null,uris);
                return;
            }
            // Without a chooser, only the first selected item is used. Any others are ignored.
            String filePath = pathList.get(0).getData();
            final String thumur = pathList.get(0).getData();
            // Both strings come from the same item, so the compressed path is taken here. When raw
            // is set, the next step switches back to the original file.
            if (filePath.equals(thumur)) {
                filePath = BitmapUtils.getCompressedPath(filePath);
            }

            if (raw) {
                filePath = pathList.get(0).getData();
            }
            openPhotoFilter(activityJSBridge.activity, filePath);

        }
    }

    /**
     * requestCode = 2
     *
     * @param resultCode
     * @param data
     */
    private void handleCropRequestResult(int resultCode, Intent data) {
        // Code 2. Creates a fresh target in the shared file field and starts the crop screen for
        // the returned image with code 3. handleTakenPhotoResult later uploads that same file.
        if (resultCode == Activity.RESULT_OK) {
            file = ActivityJSBridge.createImageFile();
            Uri uri = data.getData();
            Intent intent = DensityUtils.buildCropIntent(activityJSBridge.activity, file, uri,
                    false);
            activityJSBridge.activity.startActivityForResult(intent,
                    3);
        } else {
            activityJSBridge.returnResult(null, false);
        }
    }

    /**
     * Image currently being processed. It is set by the crop, camera and camera-file handlers and
     * read later by handleTakenPhotoResult, so a code 3 result depends on an earlier step having
     * filled it.
     */
    private File file;

    private void handleCameraResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Code 9. The photo was written to the bridge's file before the camera was started, so
            // it is taken from there.
            file = activityJSBridge.file;
            // refreshImageFile already scans any non-null file. The check below scans it a second
            // time only when it exists as a regular file.
            refreshImageFile(file);
            if (file != null && file.exists() && file.isFile()) {
                MediaScanUtils.scanMediaFile(activityJSBridge.activity,file.getAbsolutePath());
            }
            if (file!=null){
                // With a pending chooser, a compressed copy is delivered to it. Otherwise the
                // photo is uploaded to the page as base64 through uploadAvatarFile.
                if (this.activityJSBridge.activity.webView!=null && this.activityJSBridge.activity.webView.hasValueCallback()){
                    requestId = RequestManager.request(null, new RequestManager.RequestCallback() {
                        private String localPath;
                        @Override
                        public void run(Object param) throws AbsException {
                            localPath = BitmapUtils.getCompressedPath(file.getAbsolutePath());
                        }

                        @Override
                        public void success(Object result) {
                            if (localPath!=null){
                                File file = new File(localPath);
                                if(activityJSBridge.activity.webView!=null) {
                                    activityJSBridge.activity.webView.onReceiveValue(FileUriUtils.fromFile(file),
                                            new Uri[]{FileUriUtils.fromFile(file)});
                                }
                            }
                        }

                        @Override
                        public void fail(Object param, AbsException exception) {
                            if(activityJSBridge.activity.webView!=null) {
                                activityJSBridge.activity.webView.onReceiveValue(null,null);
                            }
                        }
                    });
                    return;
                }
                uploadAvatarFile(file);
            }else {
                if(activityJSBridge.activity.webView !=null){
                    activityJSBridge.activity.webView.onReceiveValue(null,null);
                }
                activityJSBridge.returnResult(null, false);
            }
        }
    }

    /**
     * Code 8. The camera photo is cropped before it is returned. The crop result arrives as code 3
     * and is uploaded from the file field.
     */
    private void handleCameraFileResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            file = activityJSBridge.file;
            if (file != null) {
                refreshImageFile(file);
                Intent intent = null;
                // Above Android 6.0 (API 23), the same file is given to the crop as its target
                // and, through a FileProvider content URI, as its source.
                if (Build.VERSION.SDK_INT>Build.VERSION_CODES.M) {
                    intent = DensityUtils.buildCropIntent(activityJSBridge.activity.getApplicationContext(), file,
                            FileProvider.getUriForFile(activityJSBridge.activity, ServerConfig.fileProviderAuthority,
                                    file), true);
                }else{
                    // On older versions the photo is first renamed with a .tmp suffix, so
                    // photo.jpg becomes photo.jpg.tmp and is read through a file URI. A newly
                    // created file becomes the crop target, so the source and target differ.
                    File tmp = new File(file.getAbsolutePath()+".tmp");
                    file.renameTo(tmp);

                    file = ActivityJSBridge.createImageFile();
                    intent = DensityUtils.buildCropIntent(activityJSBridge.activity, file,
                            FileUriUtils.fromFile(tmp), true);
                }


                activityJSBridge.activity.startActivityForResult(intent,
                        3);
            } else {
                if (activityJSBridge.activity.webView != null) {
                    activityJSBridge.activity.webView.onReceiveValue(null, null);
                }
            }
        }
    }

    /**
     * Code 10. The filter screen returns the sl list, and the first item's thumb URL is taken as
     * the image to upload. An empty list or a cancelled screen gets no answer.
     */
    private void handlePreviewResult(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            ArrayList<ImageUrl> sl = (ArrayList<ImageUrl>) data
                    .getSerializableExtra("sl");
            if (sl != null && sl.size() > 0) {

                String filePath = sl.get(0).getThumbUrl();
                File fileT = null;
                if (StringUtils2.isNotEmpty(filePath)) {
                    fileT = new File(filePath);
                }
                if (fileT != null) {
                    uploadAvatarFile(fileT);
                } else {
                    activityJSBridge.returnResult(null, false);
                }
            }
        }
    }

    /**
     * Code 3. The crop has written into this.file, which is compressed and uploaded as base64. A
     * null field is answered with null.
     */
    private void handleTakenPhotoResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (this.file != null) {
                uploadAvatarFile(this.file);
            } else {
                activityJSBridge.returnResult(null, false);
            }
        } else {
            activityJSBridge.returnResult(null, false);
        }
    }

    /**
     * Sends {qrcode_str: text}. An empty scan result sends nothing back to the page.
     */
    private void handleQrCodeResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String qrcode_str_data = data
                    .getStringExtra("qrcode_string_data");
            if (!StringUtils.isEmpty(qrcode_str_data)) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("qrcode_str", qrcode_str_data);
                    activityJSBridge.returnResult(json, false);
                } catch (JSONException e) {
                    activityJSBridge.returnResult(null, false);
                }
            }
        } else {
            activityJSBridge.returnResult(null, false);
        }
    }

    /**
     * Code 6. The list of chosen departments is used first. When it is missing or empty, the
     * single department_id is used instead.
     */
    private void handleDepartmentResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<OrgInfo> department_name = (ArrayList<OrgInfo>) data
                    .getSerializableExtra("department_names_list");
            String department_id = data
                    .getStringExtra("department_id");
            data.getStringExtra("department_name");

            JSONArray orgids = null;
            JSONObject orgidsJsonObject = null;
            // For example, a list with ids a and b gives {orgids:[a,b]}, and no list with
            // department_id c gives {orgids:[c]}. With neither, nothing is sent; a list whose ids
            // are all empty gives an empty array.
            if (department_name == null || department_name.isEmpty()) {
                if (!StringUtils.isEmpty(department_id)) {
                    orgidsJsonObject = new JSONObject();
                    orgids = new JSONArray();
                    orgids.put(department_id);
                }
            } else {
                orgidsJsonObject = new JSONObject();
                orgids = new JSONArray();
                for (OrgInfo object : department_name) {
                    if (!StringUtils.isEmpty(object.id)) {
                        orgids.put(object.id);
                    }
                }
            }
            if (orgids != null && orgidsJsonObject != null) {
                try {
                    orgidsJsonObject.put("orgids", orgids);
                    activityJSBridge.returnResult(orgidsJsonObject, false);
                } catch (JSONException e) {
                    activityJSBridge.returnResult(null, false);
                }
            }
        } else {
            activityJSBridge.returnResult(null, false);
        }
    }

    /**
     * 选择人员+部门的方式   requestCode=11
     *
     * @param resultCode
     * @param data
     * @throws JSONException
     */
    private void handleDepartmentAndPersonResult(int resultCode, Intent data) throws JSONException {
        // Code 11. Departments become {orgId, name} entries, with the single department_id and
        // department_name used when the list is empty.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<OrgInfo> orgs = (ArrayList<OrgInfo>) data
                    .getSerializableExtra("department_names_list");
            ArrayList<String> lightAppUserIds = (ArrayList<String>) data
                    .getSerializableExtra("extra_whitelist_lightapp");
            String department_id = data
                    .getStringExtra("department_id");
            String department_name = data.getStringExtra("department_name");

            JSONArray orgArray = null;
            JSONObject personJsonObject = null;
            if (orgs == null || orgs.isEmpty()) {
                if (!StringUtils.isEmpty(department_id)) {
                    personJsonObject = new JSONObject();
                    JSONObject person = new JSONObject();
                    person.put("orgId", department_id);
                    person.put("name", department_name);
                    orgArray = new JSONArray();
                    orgArray.put(person);
                }
            } else {
                personJsonObject = new JSONObject();
                orgArray = new JSONArray();
                for (OrgInfo object : orgs) {
                    if (!StringUtils.isEmpty(object.id)) {
                        JSONObject person = new JSONObject();
                        person.put("orgId", object.id);
                        person.put("name", object.name);
                        orgArray.put(person);
                    }
                }
            }
            // Whitelisted ids are appended as entries whose orgId key holds the open id, with no
            // name.
            if (lightAppUserIds != null && !lightAppUserIds.isEmpty()) {
                // An array created only for whitelist ids is not sent, because personJsonObject
                // stays null unless department data was present.
                if (orgArray == null) {
                    orgArray = new JSONArray();
                }
                for (String openId : lightAppUserIds) {
                    if (StringUtils.isEmpty(openId)) {
                        continue;
                    }
                    JSONObject person = new JSONObject();
                    person.put("orgId", openId);
                    orgArray.put(person);
                }
            }

            // The output is {persons:[...]}, with departments first and whitelist ids after them.
            if (orgArray != null && personJsonObject != null) {
                personJsonObject.put("persons", orgArray);
                activityJSBridge.returnResult(personJsonObject, false);
            }
        } else {
            activityJSBridge.returnResult(null, false);
        }
    }

    /**
     * requestCode=4
     *
     * @param resultCode
     * @param data
     */
    private void handleFileUploadResult(int resultCode, Intent data) {
        // Code 4. The chosen files go out either as server download links, when pLink is set, or
        // as local file records.
        if (resultCode == Activity.RESULT_OK) {
            @SuppressWarnings("unchecked")
            List<KdFile> selectedFiles = (List<KdFile>) data
                    .getSerializableExtra("fileList");
            final boolean isPLink = data.getBooleanExtra("pLink", false);
            final String shareType = data.getStringExtra("type");
            // A missing or empty selection returns without any answer to the page.
            if (selectedFiles == null || selectedFiles.size() <= 0)
                return;
            if (isPLink) {
                // Link mode: one request carries all the file ids and the share type.
                requestId = RequestManager.request(selectedFiles,
                        new RequestManager.RequestCallback() {
                            FileDownloadUrlRequest request = new FileDownloadUrlRequest();

                            JsonArrayResponse response = new JsonArrayResponse();

                            @Override
                            @SuppressWarnings("unchecked")
                            public void run(Object data) throws AbsException {
                                run((List<KdFile>) data);
                            }

                            public void run(List<KdFile> data)
                                    throws AbsException {
                                // Joins the ids with commas and trims the trailing one, so ids 1
                                // and 2 give "1,2," and then "1,2".
                                StringBuilder fileIds = new StringBuilder();
                                for (KdFile kdFile : data) {
                                    fileIds.append(kdFile.getFileId()).append(
                                            ",");
                                }
                                if (fileIds.length() > 0
                                        && fileIds.lastIndexOf(",") == fileIds
                                        .length() - 1) {
                                    fileIds.setLength(fileIds.length() - 1);
                                }
                                request.setFids(fileIds.toString());
                                // A missing share type defaults to "0".
                                request.setType(shareType == null ? "0" : shareType);
                                NetworkSender.send(request, response);
                            }

                            @Override
                            @SuppressWarnings("unchecked")
                            public void success(Object data) {
                                onComplete((List<KdFile>) data);
                            }

                            @Override
                            @SuppressWarnings("unchecked")
                            public void fail(Object data, AbsException exception) {
                                onFailure((List<KdFile>) data, exception);
                            }

                            public void onComplete(List<KdFile> data) {
                                JSONObject jsonObject = new JSONObject();

                                // On success this sends {files: response data}. The second
                                // returnResult argument is true here, unlike every other answer in
                                // this class; a non-OK response sends null.
                                if (response.isOk()) {
                                    try {
                                        jsonObject
                                                .put("files", response.getData());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    activityJSBridge.returnResult(jsonObject, true);
                                } else {
                                    activityJSBridge.returnResult(null, false);
                                }

                            }

                            public void onFailure(List<KdFile> data,
                                    AbsException exception) {
                                activityJSBridge.returnResult(null, false);
                            }
                        });
                return;
            }

            // Local mode: each non-null KdFile becomes a FileRecord, and the JSON array is built
            // in the background run step.
            this.requestId = RequestManager.request(selectedFiles,
                    new RequestManager.RequestCallback() {

                        ArrayList<FileRecord> fileRecords = null;

                        FileRecord fr = null;

                        JSONArray filesArray = null;

                        @Override
                        @SuppressWarnings("unchecked")
                        public void success(Object data) {
                            onComplete((List<KdFile>) data);
                        }

                        @Override
                        @SuppressWarnings("unchecked")
                        public void fail(Object data, AbsException exception) {
                            onFailure((List<KdFile>) data, exception);
                        }

                        @Override
                        @SuppressWarnings("unchecked")
                        public void run(Object data) throws AbsException {
                            run((List<KdFile>) data);
                        }

                        public void run(List<KdFile> data) throws AbsException {

                            // The records and the JSON array live in callback fields so that
                            // success can read what run built.
                            this.fileRecords = new ArrayList<FileRecord>(
                                    data.size());
                            for (KdFile file : data) {
                                if (file != null) {
                                    fr = FileRecord.construct(file);
                                    fileRecords.add(fr);
                                }
                            }

                            if (fileRecords != null) {
                                filesArray = new JSONArray();
                                for (FileRecord r : fileRecords) {
                                    try {
                                        // A record whose toJson throws is left out, and the
                                        // remaining records are kept.
                                        filesArray.put(r.toJson());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        private void onFailure(List<KdFile> data,
                                AbsException exception) {
                            // On failure the selection list is emptied and the page receives no
                            // answer.
                            if (data != null) {
                                data.clear();
                            }
                        }

                        public void onComplete(List<KdFile> data) {
                            // Results that arrive after the activity is gone or finishing are
                            // dropped without answering.
                            if (activityJSBridge.activity == null
                                    || activityJSBridge.activity.isFinishing()) {
                                return;
                            }

                            if (fileRecords != null) {
                                try {
                                    if (filesArray != null) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("files", filesArray);
                                        activityJSBridge.returnResult(jsonObject, false);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The records are cleared and released after sending. The filesArray
                            // field keeps its value.
                            if (fileRecords != null) {
                                fileRecords.clear();
                                fileRecords = null;
                            }
                        }
                    });
        }else {
            activityJSBridge.returnResult(null, false);
        }
    }

    /**
     * requestCode=21
     *
     * @param resultCode
     * @param data
     */
    private void handleDeptListResult(int resultCode, Intent data) {
        // Code 21. Each chosen department becomes {orgId, personCount, orgName}. A missing count
        // is sent as an empty string, and an entry whose put fails is skipped.
        if (resultCode == Activity.RESULT_OK) {
            List<OrgInfo> deptList = (ArrayList<OrgInfo>) data
                    .getSerializableExtra("intent_select_dept_list");

            JSONArray orgs = null;
            JSONObject orgsJsonObject = null;
            if (deptList != null && !deptList.isEmpty()) {
                orgsJsonObject = new JSONObject();
                orgs = new JSONArray();
                for (OrgInfo object : deptList) {
                    try {
                        String orgId = object.getId();
                        String personCount = "";
                        if (object.personCount != null) {
                            personCount = object.personCount;
                        }
                        String orgName = object.name;

                        JSONObject org = new JSONObject();
                        org.put("orgId", orgId);
                        org.put("personCount", personCount);
                        org.put("orgName", orgName);
                        orgs.put(org);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A null or empty department list sends nothing to the page.
            if (orgs != null && orgsJsonObject != null) {
                try {
                    orgsJsonObject.put("orgs", orgs);
                    activityJSBridge.returnResult(orgsJsonObject, false);
                } catch (JSONException e) {
                    activityJSBridge.returnResult(null, false);
                }
            }
        } else {
            activityJSBridge.returnResult(null, false);
        }
    }

    /**
     * Compresses the image in the background, then loads, compresses and base64-encodes the bitmap
     * in success. It answers {fileExt:"jpg", fileData:...} whatever the source format was.
     */
    private void uploadAvatarFile(final File file) {
        requestId = RequestManager.request(null, new RequestManager.RequestCallback() {
            private String localPath;

            @Override
            public void run(Object param) throws AbsException {
                localPath = BitmapUtils.getCompressedPath(file.getAbsolutePath());
            }

            @Override
            public void success(Object result) {
                try {
                    String fileData = Base64Utils.encode(ImageUtils
                            .compressBitmap(BitmapUtils
                                    .loadBitmap(activityJSBridge.activity, localPath)));

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fileExt", "jpg");
                    jsonObject.put("fileData", fileData);

                    if (jsonObject != null) {
                        activityJSBridge.returnResult(jsonObject, false);
                    }
                } catch (Exception e) {
                    // Errors while loading, compressing or encoding are only logged, so the page
                    // gets no answer.
                    Logger.error("WebActivity",
                            "toJumpFetchAvatar:" + e.getMessage());
                }
            }

            // Failures of the compression step are ignored, so the page also gets no answer in
            // that case.
            @Override
            public void fail(Object param, AbsException exception) {

            }
        });
    }
}

/*
 * Serves a JS bridge call that lets a web page pick people on the organisation-structure screen in
 * a concern-person mode, and returns them as JSON. dispatch reads the request options into fields
 * and then posts loadSelectedPersons. That method looks up the preselected ids through
 * RequestManager while a wait dialog shows, then calls openPersonSelect to start the screen.
 * People travel to the screen and back through the shared SelectedPersonStore singleton.
 * onActivityResult hands the result to handleResult, which reads and clears the store and either
 * sends the persons or fails the call.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注列表选择框 JS调用
 */
public class SelectConcernPersonsOperation extends BaseOperation implements ActivityResultListener {

    /**
     * Ids from the request's "selected" array with blank entries removed; while it is null or
     * empty, no lookup is made.
     */
    private List<String> selectedIds;
    /**
     * Ids from the request's "ignore" array, passed to the picker as its blacklist; while it is
     * null, the extra is left off the intent.
     */
    private List<String> blacklistIds;
    private boolean isMultiChoice;
    private boolean isShowMe;
    /**
     * Raw "concernType" value, 0 when the key is missing, forwarded to the picker unchanged.
     */
    private int concernType;

    public SelectConcernPersonsOperation(Activity activity, Object... objs) {
        super(activity, objs);
    }

    /**
     * On RESULT_OK the chosen people are read from SelectedPersonStore, and the store is then set
     * to null so a later reader finds no stale list. An empty or missing list fails with an empty
     * message. Any other result code fails with the user-cancel string.
     */
    private void handleResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<Person> list = (List<Person>) SelectedPersonStore.getInstance().getObject();
            SelectedPersonStore.getInstance().setObject(null);
            if(list != null && list.size() > 0) {
                sendPersons(list);
            } else {
                mResponse.onFail("");
            }
        } else {
            mResponse.onFail(SystemUtils.getString2(R.string.user_cancel));
        }
    }

    /**
     * Builds one JSON object per person whose oid is not blank, so blank-oid entries are dropped:
     * three people with one blank oid give two entries. A missing photo URL is replaced by
     * ServerConfig.getPhotoUrl(null). If no entry survives, the response is dispatched as
     * unsuccessful with null data instead of through succeed.
     */
    private void sendPersons(List<Person> list) {
        JSONArray persons = new JSONArray();
        try {
            for (Person p : list) {
                String id = p.oid;
                String name = p.name;
                String imgUrl = p.photoUrl;
                if (!StringUtils.isBlank(id)) {
                    JSONObject personJson = new JSONObject();
                    personJson.put("openId", id);
                    personJson.put("name", name);
                    if(StringUtils.isEmpty(imgUrl)) {
                        imgUrl = ServerConfig.getPhotoUrl(null);
                    }
                    personJson.put("avatarUrl", imgUrl);
                    personJson.put("status", p.status);
                    personJson.put("jobTitle", p.jobTitle);
                    personJson.put("department", p.department);
                    personJson.put("manager", p.manager);
                    persons.put(personJson);
                }
            }
            if(persons != null && persons.length() > 0) {
                JSONObject data = new JSONObject();
                data.put("persons", persons);
                if(data != null) {
                    mResponse.succeed(data);
                }
            } else {
                mResponse.setSuccess(false);
                mResponse.setData(null);
                mResponse.dispatch();
            }
        } catch (Exception e) {
            Logger.error("WebActivity", "SelectConcernPersonsOperation:" + e.getMessage());
        }
    }

    /**
     * Starts OrganStructureActivity in select mode under requestCode34, with the parsed options as
     * extras. pList may be null and is put into SelectedPersonStore, the same store that
     * handleResult later reads, before the activity starts.
     */
    private void openPersonSelect(List<Person> pList) {
        Intent intent = new Intent();
        intent.setClass(mActivity, OrganStructureActivity.class);
        intent.putExtra("is_multiple_choice", isMultiChoice);
        intent.putExtra("intent_is_from_person_select", true);
        intent.putExtra("intent_is_showMe", isShowMe);
        intent.putExtra("intent_is_from_select_concernpersons", true);
        intent.putExtra("intent_concernPersons_type", concernType);
        intent.putExtra("intent_is_selectmodel", true);
        if (blacklistIds != null) {
            // The cast holds because dispatch only ever assigns an ArrayList to blacklistIds.
            intent.putStringArrayListExtra("intent_select_persons_blacklist", (ArrayList<String>) blacklistIds);
        }
        SelectedPersonStore.getInstance().setObject(pList);
        intent.putExtra("intent_isfrom_light_app_selectPerson", false);
        mActivity.startActivityForResult(intent, RequestCodes.requestCode34);
    }

    /**
     * Delegates to dispatch; an exception is printed and is not passed on to the caller.
     */
    @Override
    public void execute(JsRequest jsRequest, JsResponse res) throws Exception {
        try {
            dispatch(jsRequest, res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the activity is finishing. Otherwise it shows a wait dialog and runs the
     * lookup through RequestManager. Both fail and success close the dialog and open the picker,
     * so a failed lookup still opens it, with pList possibly still null.
     */
    public void loadSelectedPersons() {
        if (!ActivityUtils.isActivityFinishing(mActivity)) {
            LoadingDialogHelper.getInstance().showDialog(mActivity, mActivity.getString(R.string.contact_please_wait));
            RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                List<Person> pList = null;

                @Override
                public void run(Object param) throws AbsException {
                    // With no selected ids pList stays null, and null is what openPersonSelect
                    // stores.
                    if(selectedIds != null && !selectedIds.isEmpty()) {
                        pList = PersonDataHelper.getInstance().queryByOids(selectedIds);
                    }
                }

                @Override
                public void fail(Object param, AbsException e) {
                    if (!ActivityUtils.isActivityFinishing(mActivity)) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                        openPersonSelect(pList);
                    }
                }

                @Override
                public void success(Object result) {
                    if (!ActivityUtils.isActivityFinishing(mActivity)) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                        openPersonSelect(pList);
                    }
                }
            });
        }
    }

    /**
     * With no params the response is only marked failed with the js_bridge_2 string, and no picker
     * opens. Otherwise keepCallback is set, because the answer arrives only later through
     * onActivityResult.
     */
    public void dispatch(JsRequest jsRequest, final JsResponse res) {
        JSONObject jobj = jsRequest.getParams();
        if (jobj == null) {
            res.setSuccess(false);
            res.setError(SystemUtils.getString2(R.string.js_bridge_2));
        } else {
            res.setKeepCallback(true);
            // optBoolean and optInt give false and 0 for missing keys.
            isMultiChoice = jobj.optBoolean("isMulti");
            isShowMe = jobj.optBoolean("isShowMe");
            concernType = jobj.optInt("concernType");
            JSONArray ignore = null;
            if(jobj.optJSONArray("ignore") != null) {
                ignore = jobj.optJSONArray("ignore");
            }
            if(ignore != null) {
                blacklistIds = new ArrayList<>();
                for (int i = 0; i < ignore.length(); i++) {
                    // Blank ids are skipped, so an array of only blank strings leaves an empty
                    // list.
                    String id = ignore.optString(i);
                    if (!StringUtils.isBlank(id)) {
                        blacklistIds.add(id);
                    }
                }
            }

            JSONArray selected = null;
            if(jobj.optJSONArray("selected") != null) {
                selected = jobj.optJSONArray("selected");
            }
            if(selected != null) {
                selectedIds = new ArrayList<>();
                for (int i = 0; i < selected.length(); i++) {
                    String id = selected.optString(i);
                    if (!StringUtils.isBlank(id)) {
                        selectedIds.add(id);
                    }
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    loadSelectedPersons();
                }
            });
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        handleResult(resultCode, data);
        // handleResult runs for whatever request code reaches this listener, and false is returned
        // every time.
        return false;
    }
}

/*
 * Lets a page pick contact roles. execute turns the "selected" and "ignore" arrays from the
 * parameters into ContactRole lists and keeps the JS callback open. It then opens
 * RoleGroupsMainActivity with those lists, isMulti and appIds (default "SYS") under requestCode39.
 * onActivityResult routes that code to handleRoleSelectResult, which answers with
 * {"roles":[{roleId, roleName, personCount}]}, or with the user-cancel text when the result isn't
 * OK.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.contact.domain.ContactRole;
import com.galvonex.contact.role.activitys.RoleGroupsMainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseRoleOperation extends BaseOperation implements ActivityResultListener {

    public ChooseRoleOperation(Activity activity) {
        super(activity);
    }

    /**
     * execute only builds ArrayList instances or null, so the Serializable casts hold; a null list
     * is passed on as a null extra.
     */
    private void startActivityForResult (List<ContactRole> whiteList, List<ContactRole> blackList, boolean isMulti,String appIds) {


        final Intent intent = new Intent ();
        intent.putExtra("intent_white_list", (Serializable) whiteList);
        intent.putExtra("intent_black_list", (Serializable) blackList);
        intent.putExtra("intent_ismulti",isMulti);
        intent.putExtra("intent_req_appids",appIds);
        intent.setClass(this.mActivity, RoleGroupsMainActivity.class);
        this.mActivity
            .startActivityForResult(intent, RequestCodes.requestCode39);
    }

    private void handleRoleSelectResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A null result intent is treated like an empty selection.
            @SuppressWarnings("unchecked")
            List<ContactRole> roleList = data != null
                ? (ArrayList<ContactRole>) data.getSerializableExtra("intent_selected_back") : null;

            JSONArray rolesArray = new JSONArray();
            JSONObject roleBack = new JSONObject();

            // An OK result with an empty or missing selection sends back an empty roles array.
            if (roleList != null && !roleList.isEmpty()) {

                for (ContactRole roleInfo : roleList) {
                    try{
                        String roleId=roleInfo.getId();
                        String roleName=roleInfo.getRolename();
                        String personCount=roleInfo.getPersonCount();
                        JSONObject roleObj=new JSONObject();
                        roleObj.put("roleId",roleId);
                        roleObj.put("roleName",roleName);
                        // personCount arrives as a string: an empty value becomes 0, otherwise it
                        // is parsed, so "12" gives 12.
                        if(TextUtils.isEmpty(personCount)){
                            roleObj.put("personCount",0);
                        }else {
                            roleObj.put("personCount",Integer.parseInt(personCount));
                        }
                        rolesArray.put(roleObj);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            }
            if (rolesArray!=null && roleBack!=null) {
                try {
                    roleBack.put("roles", rolesArray);
                    mResponse.succeed(roleBack);
                } catch (JSONException e) {
                    mResponse.onFail(e.getMessage());
                }
            }

        } else {
            // Any result other than OK, including cancel, fails with the user-cancel text.
            mResponse.onFail(SystemUtils.getString2(R.string.user_cancel));
        }
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        // The callback is kept open before the param check, because the success answer comes later
        // from onActivityResult.
        response.setKeepCallback(true);
        if (params == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.dispatch();
        } else {
            JSONArray selectedArray =null;
            JSONArray ignoreArray= null;
            try {
                // A missing "selected" leaves that list null; "ignore" is still read.
                // If "ignore" is missing, getJSONArray throws and that list stays null.
                selectedArray=params.optJSONArray("selected");
                ignoreArray=params.getJSONArray("ignore");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<ContactRole> selectedlist=null;
            try{
                // Each role arrives as an object with roleId, roleName and personCount; a missing
                // personCount becomes "0", and 5 becomes "5". A non-object entry makes
                // optJSONObject return null, and the caught exception leaves the list with the
                // roles read so far.
                if (selectedArray!=null && selectedArray.length()>0) {
                    selectedlist=new ArrayList<ContactRole>();
                    for (int i=0; i < selectedArray.length();i++) {
                        JSONObject object= selectedArray.optJSONObject(i);
                        ContactRole role=new ContactRole();
                        role.setId(object.optString("roleId"));
                        role.setRolename(object.optString("roleName"));
                        role.setPersonCount(""+object.optInt("personCount",0));
                        selectedlist.add(role);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            List<ContactRole> ignorelist=null;
            try{
                if (ignoreArray!=null && ignoreArray.length()>0) {
                    ignorelist= new ArrayList<ContactRole>();
                    for (int i=0; i < ignoreArray.length();i++) {
                        JSONObject object= ignoreArray.optJSONObject(i);
                        ContactRole role=new ContactRole();
                        role.setId(object.optString("roleId"));
                        role.setRolename(object.optString("roleName"));
                        role.setPersonCount(""+object.optInt("personCount",0));
                        ignorelist.add(role);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // optBoolean yields false when "isMulti" is absent, so single selection is the
            // default.
            boolean isMulti=params.optBoolean("isMulti");
            String appIds = params.optString("appIds","SYS");
            startActivityForResult(selectedlist,ignorelist,isMulti,appIds);
        }

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, and false is returned either way.
        if (requestCode == RequestCodes.requestCode39) {
            handleRoleSelectResult(resultCode, data);
        }
        return false;
    }


}

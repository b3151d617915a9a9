/*
 * Opens a contact picker for a page's JavaScript call and sends the chosen people back as name and
 * openId pairs. execute starts the picker with request code 26 and keeps the callback open.
 * onActivityResult passes matching results to handleContactResult, which fails on cancel or a null
 * list and otherwise builds the reply in sendContactsToJs.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.contact.CloudHubContactActivity;
import com.galvonex.utils.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCloudhubContactOperation extends BaseOperation implements ActivityResultListener {
  
  public SelectCloudhubContactOperation(Activity activity) {
    super(activity);
  }
  
  /**
   * Builds {"contacts": [...]} from the list, leaving out people without an openId and sending a
   * missing name as "". For example, two people with oids "a" and "" give one entry. An exception
   * here is only logged, so no reply is dispatched.
   */
  private void sendContactsToJs(List<Person> contacts) {
    if (contacts != null) {
      JSONArray jsArr = new JSONArray();
      try {
        if (contacts != null) {
          for (Person p : contacts) {
            String name = p.name;
            String openId = p.oid;
            if (!StringUtils2.isEmpty(openId)) {
              JSONObject pObj = new JSONObject();
              if (StringUtils2.isEmpty(name))
                name = "";
              pObj.put("name", name);
              if (StringUtils2.isEmpty(openId))
                openId = "";
              pObj.put("openId", openId);
              jsArr.put(pObj);
            }
          }
        }
        JSONObject result = new JSONObject();
        result.put("contacts", jsArr);
        if (result != null) {
          mResponse.setData(result);
          mResponse.setSuccess(true);
          mResponse.dispatch();
        } else {
          mResponse.fail("");
          mResponse.dispatch();
        }
      } catch (Exception e) {
        Logger.error("ActivityJSBridgeImplForResult", "selectCloudhubContactResult:" + e.getMessage());
      }
    }
  }
  
  private void handleContactResult(int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      // The picker returns the chosen people as one serializable List under this key.
      List<Person> contacts = (List<Person>) data
          .getSerializableExtra("select_cloudhub_contact_result");
      if (contacts == null) {
        mResponse.fail("");
        mResponse.dispatch();
        return;
      }
      sendContactsToJs(contacts);
    } else {
      // Any non-OK result code is reported as a user cancel.
      mResponse.fail(CursorUtils.getString(R.string.user_cancel));
      mResponse.dispatch();
    }
  }
  
  @Override
  public void execute(JsRequest request, JsResponse response) throws Exception {
    response.setKeepCallback(true);
    Intent intent = new Intent();
    intent.setClass(mActivity, CloudHubContactActivity.class);
    mActivity.startActivityForResult(intent, RequestCodes.requestCode26);
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == RequestCodes.requestCode26) {
      handleContactResult(resultCode, data);
    }
    // Returns false for every request code, including the one it handled.
    return false;
  }
  
}

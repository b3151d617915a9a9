/*
 * Shows a top menu supplied by a JS page and reports which item the user picks. execute takes the
 * TopMenuCallback dependency and parses the params with Gson into ShowTopMenuData. It then posts a
 * task that passes the menu list and a MenuCallback to that dependency. The selected item's
 * callbackId is sent back to the page as callBackId.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.context.TopMenuCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.ShowTopMenuData;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowTopMenu extends BaseOperation {
    public ShowTopMenu(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void execute(final JsRequest request, final JsResponse response) throws Exception {
        final TopMenuCallback topMenuCallback = getDependency(TopMenuCallback.class);
        if (topMenuCallback == null) {
            // Without a TopMenuCallback the call fails with an exception before any params are
            // read.
            throw new JsBridgeException(mActivity.getString(R.string.not_support_use,"IFellowTopTitle"));
        }
        // The whole params object is serialized again and mapped by Gson, and only menuList is
        // used afterwards.
        final ShowTopMenuData topMenuData = ConfigUtils.getGson().fromJson(request.getParams().toString(), ShowTopMenuData.class);
        post(new Runnable() {
            @Override
            public void run() {
                topMenuCallback.showTopMenu(topMenuData.menuList, new MenuCallback() {
                    @Override
                    public void onMenuItemSelected(ShowTopMenuData.MenuItem menuItem) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("callBackId",menuItem.callbackId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        response.succeed(jsonObject);
                    }
                });
            }
        });
    }

    /**
     * Receives the chosen item. The implementation in execute answers the JS response with the
     * item's callback id.
     */
    public interface MenuCallback {
        void onMenuItemSelected(ShowTopMenuData.MenuItem menuItem);
    }
}

/*
 * Holds title-bar button settings sent from a page, and wires each button's click back to the page
 * through a JsResponse. After the fields are filled, armClickListener swaps each non-null button's
 * listener for one that answers the shared response with that button's callbackId.
 */
package com.dornemex.xuntong.lightapp.runtime.jsparams;

import android.view.View;

import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.request.IProguardKeeper;

import org.json.JSONException;
import org.json.JSONObject;

public class DefHomeMainTitleBarWrapper implements IProguardKeeper {
    public static class TitleBarBtnParam implements IProguardKeeper {
        public String text;
        public int unReadCount = 0;//红点
        public boolean visible;
        /**
         * Default no-op listener, so a button that is never armed still has a non-null listener.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        public String callbackId;//按钮点击回调callbackId
    }

    public TitleBarBtnParam title;
    public TitleBarBtnParam firstRight;
    public TitleBarBtnParam secondRight;
    public TitleBarBtnParam thirdRight;
    public TitleBarBtnParam cancelComment;
    public TitleBarBtnParam sendComment;
    public boolean showComment;

    private View.OnClickListener createTargetClickListener(final JsResponse resp, final String callbackId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject data = new JSONObject();
                try {
                    data.putOpt("callBackId", callbackId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Error "0" goes out with success. The data carries this button's id under the key
                // callBackId, so the page can tell which button was pressed.
                resp.setError("0");
                resp.succeed(data);
            }
        };
    }

    /**
     * The title button keeps its default listener. All five armed buttons dispatch through the
     * same resp, once per click.
     */
    public void armClickListener(final JsResponse resp) {
        if (null != firstRight)
            firstRight.clickListener = createTargetClickListener(resp, firstRight.callbackId);
        if (null != secondRight)
            secondRight.clickListener = createTargetClickListener(resp, secondRight.callbackId);
        if (null != thirdRight)
            thirdRight.clickListener = createTargetClickListener(resp, thirdRight.callbackId);
        if (null != sendComment)
            sendComment.clickListener = createTargetClickListener(resp, sendComment.callbackId);
        if (null != cancelComment)
            cancelComment.clickListener = createTargetClickListener(resp, cancelComment.callbackId);
    }
}

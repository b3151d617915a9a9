/*
 * Opens the organization structure screen in edit mode for administrators. Any other user gets
 * error 13501 with the no-admin-permission text.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.contact.navorg.OrganStructureActivity;

public class OrgManageOperation extends BaseOperation {
    public OrgManageOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        // The callback is kept: each branch dispatches its own answer.
        response.setKeepCallback(true);
        // The admin check reads CurrentUser when the call is made; the page's params are never
        // read by this method.
        if (CurrentUser.get().isAdmin()) {
            Intent intent = new Intent();
            intent.putExtra("intent_is_editModel", true);
            intent.setClass(mActivity, OrganStructureActivity.class);
            mActivity.startActivity(intent);
            response.succeed(null);
        } else {
            response.setSuccess(false);
            response.setErrorCode(13501);
            response.setError(CursorUtils.getString2(R.string.without_admin_permission));
            response.dispatch();
        }

    }
}

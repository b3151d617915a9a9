/*
 * Shows a wait dialog and short toasts for the settings activity, and skips dialog work once the
 * activity is finishing.
 */
package com.galvonex.im.group.setting.ui;

import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;

public class GroupSettingLoadingHelper {

    private GroupSettingActivity activity;

    private LoadingDialog loadingDialog = null;

    public GroupSettingLoadingHelper(GroupSettingActivity activity){
        this.activity = activity;
    }

    public void dismissLoading() {
        if(activity != null && !activity.isFinishing() && loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    public void showToast(String tip) {
        ToastUtils.showShortToast(activity, tip);
    }

    public void showLoading(String prompt) {

        if(activity != null && !activity.isFinishing()){
            // Each call replaces the stored dialog, so `dismissLoading` reaches only the most
            // recently shown one.
            loadingDialog = DialogUtils.createWaitDialog(activity,prompt);
            loadingDialog.show();
        }
    }
}

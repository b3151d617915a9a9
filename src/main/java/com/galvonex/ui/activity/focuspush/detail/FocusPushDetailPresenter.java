/*
 * Mediates between the detail activity and FocusPushDetailModel: the model parses the intent and
 * builds option lists, while remote actions go through the FocusPushManager singleton and answer
 * via a callback. All three remote actions follow one pattern: on success with a matching reply
 * they update local state in FocusPushUtils, may set an activity result, and close the view. A
 * mismatched reply shows a generic toast, and a failure toasts the exception message, or stays
 * silent when no exception is given. In every case but success the page stays open.
 */
package com.galvonex.ui.activity.focuspush.detail;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.ui.activity.focuspush.FocusPushManager;
import com.galvonex.ui.activity.focuspush.FocusPushUtils;
import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;
import com.galvonex.ui.activity.focuspush.data.BaseFocusPushInfo;

import java.util.List;

public class FocusPushDetailPresenter implements FocusPushDetailContract.Presenter {
    private FocusPushDetailModel model;
    private FocusPushDetailContract.View2 view;

    public FocusPushDetailPresenter(FocusPushDetailContract.View2 view) {
        this.view = view;
        // The model keeps a back reference to this presenter so it can call onTypeChanged and
        // loadConfigList while parsing.
        model = new FocusPushDetailModel(this);
    }

    public void setResult(int code, Intent data) {
        view.setResult2(code, data);
    }

    @Override
    public void cancelFocusPush() {
        FocusPushManager.getInstance().queryState("none", new FocusPushManager.FocusPushCallback() {
            @Override
            public void onResult(boolean success, BaseFocusPushInfo info, NetworkException exception) {
                if (success && info != null) {
                    // The page closes only when the reply confirms state "none", after local state
                    // is reset and the change is broadcast.
                    if (TextUtils.equals("none", info.getState())) {
                        FocusPushUtils.resetState();
                        FocusPushUtils.broadcastDndChange(false);
                        //关闭当前页面
                        closeView();
                    } else {
                        ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.ext_270);
                    }
                } else {
                    if (exception != null) {
                        ToastUtils.showShortToast(MelvenixApplication.getContext(), exception.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public int getDisturbType(Intent intent) {
        return model.parseDisturbType(intent);
    }

    public void closeView() {
        view.closeView();
    }

    @Override
    public void refreshTips() {
        boolean result = FocusPushUtils.isMeetingState();
        view.showCloseTip(result);
    }

    @Override
    public void saveMeetingDuration(final BaseConfigInfo info) {
        // The option index is sent as a string, e.g. index 3 as "3"; the chosen BaseConfigInfo
        // itself is returned to the caller under extra_data_def_meeting_duration.
        FocusPushManager.getInstance().saveValue("meeting_duration", String.valueOf(info.getIndex()), new FocusPushManager.FocusPushCallback() {
            @Override
            public void onResult(boolean success, final BaseFocusPushInfo returnData, NetworkException exception) {
                if (success && returnData != null) {
                    if (TextUtils.equals(returnData.getType(), "meeting_duration")) {
                        FocusPushUtils.saveTimestamp(returnData.getValue());
                        Intent intent = new Intent();
                        intent.putExtra("extra_data_def_meeting_duration", info);
                        setResult(Activity.RESULT_OK, intent);
                        closeView();
                    } else {
                        ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.ext_270);
                    }
                } else {
                    if (exception != null) {
                        ToastUtils.showShortToast(MelvenixApplication.getContext(), exception.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void saveWorkdays(final String workdays, String valuePairs) {
        // valuePairs is what gets uploaded, while the raw workdays string from the adapter is what
        // the caller gets back under extra_data_def_off_work_days.
        FocusPushManager.getInstance().saveValue("working_day", valuePairs, new FocusPushManager.FocusPushCallback() {
            @Override
            public void onResult(boolean success, final BaseFocusPushInfo returnData, NetworkException exception) {
                if (success && returnData != null) {
                    if (TextUtils.equals(returnData.getType(), "working_day")) {
                        FocusPushUtils.saveCountdown(returnData.getValue());
                        Intent intent = new Intent();
                        intent.putExtra("extra_data_def_off_work_days", workdays);
                        setResult(Activity.RESULT_OK, intent);
                        closeView();
                    } else {
                        ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.ext_270);
                    }
                } else {
                    if (exception != null) {
                        ToastUtils.showShortToast(MelvenixApplication.getContext(), exception.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onTypeChanged(int type) {
        // Page visibility is set before the title, and both run before any config list is loaded.
        view.showPage(type);
        view.setTitleByType(type);
    }

    @Override
    public void loadConfigList(int type) {
        List<BaseConfigInfo> list = model.getConfigs(type);
        view.showConfigList(list, type);
    }
}

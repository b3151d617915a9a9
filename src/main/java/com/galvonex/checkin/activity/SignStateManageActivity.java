/*
 * Settings screen that shows two team sign-in switches and saves them, with TeamSettings booleans
 * as the local copy behind them. On create it first shows the stored values, then fetches the
 * server's values in the background; on success it stores them and redraws. Tapping either of the
 * two wired switches sends its new state to the server, and the local copy is updated only if the
 * server reports success. The switches are redrawn from the local copy after every save, so a
 * failed save puts the switch back to its previous value.
 */
package com.galvonex.checkin.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.request.FeedbackSettingGetRequest;
import com.galvonex.checkin.request.FeedbackSettingSaveRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.utils.Logger;

import org.json.JSONObject;

public class SignStateManageActivity extends SwipeBackActivity implements View.OnClickListener, View.OnTouchListener {
    private SwitchCompat feedbackSwitch, outsideCheckSwitch, bindSwitch;

    /**
     * TeamSettings is the single source the two switches are drawn from; it is called at start,
     * after the load, and after every save outcome.
     */
    private void refreshSwitches() {
        feedbackSwitch.setChecked(TeamSettings.getBooleanSetting("CAN_FEEDBACK_SIGN_EXC"));
        outsideCheckSwitch.setChecked(TeamSettings.getBooleanSetting("CAN_CHECK_SIGN_OUTSIDE"));
    }

    private void loadSignState() {
        FeedbackSettingGetRequest request = new FeedbackSettingGetRequest(new NetworkResponse2.RequestCallback() {
            protected void handleResponse(JSONObject jsonObject) {
                // A null body is reported as a parse error, which shows a toast through onError.
                if (jsonObject == null) {
                    Logger.error("SignStateManageActivity", "jsonObject == null!!!");
                    onError(new JsonParseException2(null));
                } else {
                    String errorMsg = jsonObject.optString("errorMsg");
                    // A non-blank errorMsg from the server takes precedence; the data object is
                    // then ignored.
                    if (!StringUtils2.isBlank(errorMsg)) {
                        onError(new ServerException(-1, errorMsg));
                    } else {
                        try {
                            // If "data" is absent, dataObj is null and the next call throws; the
                            // catch reports that as a parse error. optBoolean returns false for a
                            // missing flag, so that setting is stored as off.
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            TeamSettings.putBoolean("CAN_FEEDBACK_SIGN_EXC", dataObj.optBoolean("isExceptionFeedbackOn"));
                            TeamSettings.putBoolean("CAN_CHECK_SIGN_OUTSIDE", dataObj.optBoolean("isOutWorkFeedbackOn"));
                            refreshSwitches();
                        } catch (Exception e)	{ Logger.error("SignStateManageActivity", e.getMessage()); onError(new JsonParseException2(e)); }
                    }
                }
            }

            @Override
            protected boolean isCanceled() {
                // Reports the request as cancelled once this activity is finishing.
                return ActivityUtils.isActivityFinishing(SignStateManageActivity.this);
            }

            @Override
            protected void onError(NetworkException e) {
                // Shows the exception's own message; for a server error, that is the errorMsg text
                // built above.
                ToastUtils.showShortToast(SignStateManageActivity.this, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    private void initViews() {
        feedbackSwitch = (SwitchCompat) findViewById(R.id.sign_feedback_sw);
        outsideCheckSwitch = (SwitchCompat) findViewById(R.id.sign_outside_check_sw);
        bindSwitch = (SwitchCompat) findViewById(R.id.sign_bind_sw);

        feedbackSwitch.setOnClickListener(this);
        outsideCheckSwitch.setOnClickListener(this);
        bindSwitch.setOnClickListener(this);

        feedbackSwitch.setOnTouchListener(this);
        outsideCheckSwitch.setOnTouchListener(this);
        bindSwitch.setOnTouchListener(this);

    }

    /**
     * key is the server's parameter name and settingKey is the local TeamSettings key. isOn is
     * sent as the text "true" or "false".
     */
    private void updateSignSetting(String key, final String settingKey, final boolean isOn) {
        FeedbackSettingSaveRequest request = new FeedbackSettingSaveRequest(new NetworkResponse2.RequestCallback() {
            protected void handleResponse(JSONObject jsonObject) {
                try {
                    // getBoolean throws if "success" is missing; the catch turns that into the
                    // generic failure toast and a redraw through onError.
                    if (jsonObject != null && jsonObject.getBoolean("success")) {
                        TeamSettings.putBoolean(settingKey, isOn);
                        // Toasts use the application context, so they can still show while the
                        // activity is closing.
                        ToastUtils.showShortToast(MelvenixApplication.getContext(), CursorUtils.getStringById(R.string.ext_127));
                    } else {
                        ToastUtils.showShortToast(MelvenixApplication.getContext(), CursorUtils.getStringById(R.string.ext_128));
                    }
                    // On failure the stored value is unchanged, so this flips the switch back to
                    // what it showed before the tap.
                    refreshSwitches();
                } catch (Exception e) {
                    Logger.forTag("SignStateManageActivity");
                    Logger.error(e.getMessage());
                    onError(new NetworkException(CursorUtils.getStringById(R.string.ext_128)));
                }
            }

            @Override
            protected boolean isCanceled() {
                return ActivityUtils.isActivityFinishing(SignStateManageActivity.this);
            }

            @Override
            protected void onError(NetworkException e) {
                ToastUtils.showShortToast(MelvenixApplication.getContext(), CursorUtils.getStringById(R.string.ext_128));
                refreshSwitches();
            }

            @Override
            protected void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }
        });
        request.setParams(key, String.valueOf(isOn));
        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.sign_state_manage);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
    }

    @Override
    public void onClick(View v) {
        // Casts every clicked view to SwitchCompat, so only switches may use this listener. A
        // SwitchCompat toggles itself before the click listener runs, so isChecked() is the state
        // the user just asked for.
        SwitchCompat sw = (SwitchCompat) v;
        switch (v.getId()) {
            case R.id.sign_feedback_sw:
                updateSignSetting("isExceptionFeedbackOn", "CAN_FEEDBACK_SIGN_EXC", sw.isChecked());
                break;
            case R.id.sign_outside_check_sw:
                updateSignSetting("isOutWorkFeedbackOn", "CAN_CHECK_SIGN_OUTSIDE", sw.isChecked());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_state_manage);

        initTitleBar(this);
        initViews();
        // Shows the stored values at once, before the network load below returns and overwrites
        // them.
        refreshSwitches();
        loadSignState();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes ACTION_MOVE events, so dragging a switch's thumb does nothing; a tap still
        // reaches onClick.
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }
}

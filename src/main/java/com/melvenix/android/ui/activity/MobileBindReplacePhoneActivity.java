/*
 * Shows the phone number already bound and lets the user replace or unbind it. Replace opens
 * MobileBindInputActivity with fromWhere 2 under request code 108. A RESULT_OK reply carrying a
 * number updates phoneNumber and the shown text while this screen stays open. The title bar's
 * pop-up menu holds a single unbind item that calls the base class's unbindPhone. The back button
 * returns the current number to the caller as RESULT_OK.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.ui.baseview.impl.MenuItem;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.utils.Logger;

import java.util.LinkedHashMap;

public class MobileBindReplacePhoneActivity extends MobileBindFrameActivity {
    private TextView phoneText;
    private Button replaceButton;

    private boolean isPopupShowing = false;

    @Override
    protected void setListeners() {
        super.setListeners();
        replaceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With fromWhere 2, the input screen checks the number with the server before
                // sending a code and shows the change-number tip.
                Bundle bundle = new Bundle();
                bundle.putInt(
                        "MobileBindFromWhere",
                        2);
                IntentHelper.startActivityForResultWithBundle(mAct,
                        MobileBindInputActivity.class, bundle,
                        108);
                TrackUtils.reportSimple("settings_personals_mobile_open");
            }
        });
    }

    @Override
    protected void onUnbindSuccess() {
        super.onUnbindSuccess();
    }


    @Override
    protected void initViews() {
        super.initViews();
        phoneText = (TextView) findViewById(R.id.mobile_unbind_phoneNumber);
        replaceButton = (Button) findViewById(R.id.replace_mobile_phone_btn);
        // phoneNumber comes from the MobileBindPhoneNumber extra read in the base onCreate, which
        // runs before initViews.
        phoneText
                .setText(CursorUtils.getFormattedString(
                        R.string.mobile_bind_has_bind,
                        phoneNumber));
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.mobile_bind_phone_number);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setPopUpBtnStatus(View.GONE);
        titleBar.getPopUpWindow().setListBackground(R.drawable.message_bg_list);
        titleBar.getPopUpWindow().setListMargins(
                getResources().getDimensionPixelOffset(
                        R.dimen.popmenu_margin_top),
                getResources().getDimensionPixelOffset(
                        R.dimen.popmenu_margin_right), 0);
        titleBar.setPopUpBtnIcon(R.drawable.selector_nav_btn_more);
        // Returns whatever number is current, including one replaced during this visit, so the
        // caller can refresh its display.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("MobileBindPhoneNumber",
                        phoneNumber);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        titleBar.setTopPopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPopupShowing = true;
                if (isPopupShowing) {
                    titleBar.setPopUpBtnIcon(R.drawable.nav_btn_more_press);
                    titleBar.getPopUpWindow().showBelow(
                            titleBar.getPopUpBtn());
                    isPopupShowing = false;
                }
            }
        });

        titleBar.setPopUpDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isPopupShowing = true;
                titleBar.setPopUpBtnIcon(R.drawable.selector_nav_btn_more);
            }
        });

        // The single menu entry is keyed by its string id with a null value, and onItemAction
        // matches the same id to run unbindPhone.
        LinkedHashMap<Integer, Integer> items = new LinkedHashMap<Integer, Integer>();
        items.put(R.string.titlebar_popupwinodw_item_unbind, null);
        titleBar.getPopUpWindow().setActionItemsFromMap(this, items,
                new ActionPopupWindow.ItemActionListener() {

                    @Override
                    public void onItemAction(MenuItem item, int position) {
                        // The menu is closed before the unbind request shows its loading dialog.
                        titleBar.getPopUpWindow().dismiss();
                        switch (item.titleResId) {
                            case R.string.titlebar_popupwinodw_item_unbind:
                                unbindPhone();
                                break;

                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onUnbindError(String error) {
        super.onUnbindError(error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This override does not call super, so the base class's 108 handling does not apply and
        // the screen stays open. phoneNumber takes the reply's value even when it is blank, but
        // the text changes only for a non-blank number.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (108 == requestCode) {
                String phone = data.getStringExtra("MobileBindPhoneNumber");
                phoneNumber = phone;
                if (!StringUtils2.isNullOrBlank(phone)) {
                    phoneText.setText(getString(R.string.account_mobile_bind_and_replace, phone));
                }
            }
            Logger.debug("MobileBindReplacePhoneActivity", "onActivityResult excute");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first because initTitleBar and initViews look up views in it, and
        // setListeners uses the button that initViews found.
        setContentView(R.layout.fag_mobile_unbind);

        initTitleBar(this);
        initViews();
        setListeners();
    }

}

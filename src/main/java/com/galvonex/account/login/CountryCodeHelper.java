/*
 * Wires a country-code picker into a login or registration screen. initViews finds the code,
 * country name, chooser and account views, and makes the first three open CountryCodeActivity for
 * a result with request code 118. The host must pass its onActivityResult on to this class. That
 * method writes the chosen name and a "+"-prefixed code into the views and reports whether "86"
 * was picked. After setFragment, the picker is started from that fragment, so the result goes back
 * to the fragment and not to the activity.
 */
package com.galvonex.account.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.OsInfo;
import com.dornemex.eas.eclite.model.CodeNameItem;
import com.galvonex.account.login.activity.CountryCodeActivity;

public class CountryCodeHelper {
    /**
     * Used as the launch context, and for view lookups when initViews receives null.
     */
    private Activity activity;
    /**
     * When non-null, the picker is launched through this fragment so its onActivityResult receives
     * the pick.
     */
    private Fragment fragment;
    private TextView codeView;
    private TextView countryNameView;
    private LinearLayout accountLayout;
    private View chooseCodeLayout;

    public CountryCodeHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Searches inside the given root, or the whole activity when view is null. An id that is not
     * found leaves its field null, and every later method skips null views.
     */
    public void initViews(View view) {
        if (view != null) {
            codeView = (TextView) view.findViewById(R.id.tv_code);
            countryNameView = (TextView) view.findViewById(R.id.tv_country);
            chooseCodeLayout = view.findViewById(R.id.ll_choose_code);
            accountLayout = (LinearLayout) view.findViewById(R.id.ll_account_layout);
        } else {
            codeView = (TextView) activity.findViewById(R.id.tv_code);
            countryNameView = (TextView) activity.findViewById(R.id.tv_country);
            chooseCodeLayout = activity.findViewById(R.id.ll_choose_code);
            accountLayout = (LinearLayout) activity.findViewById(R.id.ll_account_layout);
        }
        // One listener is shared by all three views. The 118 passed here must match the request
        // code that onActivityResult checks.
        View.OnClickListener nullClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    Intent intent = new Intent(activity, CountryCodeActivity.class);
                    fragment.startActivityForResult(intent, 118);
                } else {
                    IntentHelper.startActivityForResultWithBundle(activity, CountryCodeActivity.class, 118);
                }

            }
        };
        if (codeView != null) {
            codeView.setOnClickListener(nullClick);
        }
        if (countryNameView != null) {
            countryNameView.setOnClickListener(nullClick);
        }
        if (chooseCodeLayout != null) {
            chooseCodeLayout.setOnClickListener(nullClick);
        }
    }

    /**
     * With isDashNeeded false, every "-" is removed, so "138-0000-1234" becomes "13800001234", and
     * empty text is left as it is. With true, OsInfo.formatDashInput handles the field.
     */
    public void handlePhoneInput(EditText etPhone, boolean isDashNeeded) {
        if (etPhone != null) {
            if (!isDashNeeded) {
                String phone = etPhone.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    phone = phone.replaceAll("-", "");
                    etPhone.setText(phone);
                }
            } else {
                OsInfo.formatDashInput(etPhone);
            }
        }
    }

    public LinearLayout getAccountLayout() {
        return accountLayout;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the trimmed text of the code view, or null before initViews has found it.
     */
    public String getCode() {
        if (codeView != null) {
            return codeView.getText().toString().trim();
        }
        return null;
    }

    public String getCountryName() {
        if (countryNameView != null) {
            return countryNameView.getText().toString().trim();
        }
        return null;
    }

    // Returns whether the chosen country code is "86"; true when nothing was chosen.
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Starts as true, so a cancelled, unrelated or empty result counts as "86".
        boolean isChina = true;
        if (resultCode == Activity.RESULT_OK && requestCode == 118) {
            // data is read only after the OK and request-code checks pass.
            CodeNameItem codeNameItem = (CodeNameItem) data.getSerializableExtra("extra_coutry_codes");
            if (codeNameItem != null) {
                if (countryNameView != null) {
                    countryNameView.setText(codeNameItem.name);
                }
                if (codeView != null) {
                    // A code "44" is shown as "+44" and "+44" is shown unchanged. An empty code
                    // keeps the previous text.
                    if (!TextUtils.isEmpty(codeNameItem.code)) {
                        if (codeNameItem.code.startsWith("+")) {
                            codeView.setText(codeNameItem.code);
                        } else {
                            codeView.setText("+" + codeNameItem.code);
                        }
                    }
                }
                // Checks the raw item code, so both "86" and "+86" match.
                isChina = "86".equals(codeNameItem.code) || "+86".equals(codeNameItem.code);
            }
        }
        return isChina;
    }

    public void setCountryCode(String code) {
        if (codeView != null) {
            codeView.setText(code);
        }
    }
    public void setCountryName(String countryName) {
        if (countryNameView != null) {
            countryNameView.setText(countryName);
        }
    }
}

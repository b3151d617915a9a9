package com.melvenix.android.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.assistant.StatisticsTracker;
import com.galvonex.config.EnvConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SchemeRedirector {
    /**
     * Resolved once when the class loads, so a later language change does not update these names.
     */
    public static final String appNameYzj = CursorUtils.getStringById(R.string.yzj_kd);
    public static final String appNameWps = CursorUtils.getStringById(R.string.kingdom_wps);

    public static enum SchemeTarget {
        SHARE, PROFILE, INBOX, START, STATUS
    }

    public static void openScheme(final Activity activity, final Bundle bundle, SchemeTarget target) {
        final StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("melvenix://");
        switch (target) {
            case SHARE:
                shareToLightApp(activity, bundle);
                return;

            case PROFILE:
                uriBuilder.append("profile?");
                break;

            case INBOX:
                uriBuilder.append("inbox?");
                break;

            case START:
                uriBuilder.append("start?");
                break;

            case STATUS:
                uriBuilder.append("status?");
                break;
        }
        // The callback writes into the caller's bundle. After success it also holds token, appKey,
        // appName and networkId, overwriting any keys with those names.
        AccountChecks.getInstance().requestToken(new AccountChecks.TokenCallback() {
            @Override
            public void onTokenReady(String token, String appKey) {
                // Sent as "token|appKey"; buildQuery encodes the bar as %7C. The separate appKey
                // entry is the key from EnvConfig, not the one returned with the token.
                bundle.putString("token", token + "|" + appKey);
                bundle.putString("appKey", EnvConfig.getAppKey());
                bundle.putString("appName", CursorUtils.getStringById(R.string.yzj_client));
                bundle.putString("networkId", UserPrefs.getNetworkId());
                // The builder already ends in "?", so null is passed to avoid an extra "&" after
                // it.
                uriBuilder.append(buildQuery(null, bundle));
                launchAppByUrl(activity, uriBuilder.toString());
                // Reported after the launch call whether or not any app handled the URI.
                TrackUtils.reportSimple("application_yzj_ok");
            }

            @Override
            public void onTokenError(String errorMsg) {
                // An empty error gets a fixed message so the toast is never blank.
                if (android.text.TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "call GetTokenByAppkeyRequest failed.";
                }
                ToastUtils.showShortToast(activity, errorMsg);
            }
        });
    }

    public static String buildQuery(String url, Bundle bundle) {
        if (bundle == null) {
            return url;
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(url)) {
            stringBuilder.append(url);
            if (!url.endsWith("&")) {
                stringBuilder.append("&");
            }
        }
        boolean isFirst = true;
        String value = "";
        for (String key : bundle.keySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                stringBuilder.append("&");
            }
            try {
                String originalValue = bundle.getString(key);
                // imageData goes in as it is; every other value is UTF-8 URL-encoded.
                if ("imageData".equals(key)) {
                    value = originalValue;
                } else if (originalValue != null) {
                    value = URLEncoder.encode(originalValue, "utf-8");
                }
                stringBuilder.append(key + "=" + value);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Opens the fixed light app with the data as its query; no token is requested.
     */
    private static void shareToLightApp(Activity activity, Bundle data) {
        MenuItem menuItem = new MenuItem();
        menuItem.setAppid("10171");
        String query = buildQuery(null, data);
        LightAppLauncher.openWebViewWithMessage(activity, menuItem, null, 0, null, query);
    }

    /**
     * Tries the scheme first. Only when nothing handles it is a dialog shown; its OK button opens
     * downloadUrl, and its cancel button has no listener.
     */
    public static void openAppOrInstall(final Activity activity, String scheme, final String downloadUrl, final String appName) {
        if (!IntentHelper.openUri(activity, scheme)) {
            DialogUtils.showDialog(activity
                    , SystemUtils.getString2(R.string.warm_tips_im)
                    , CursorUtils.getFormattedString(R.string.scheme_out_no_install, appName)
                    , SystemUtils.getString2(R.string.btn_dialog_cancel)
                    , null
                    , CursorUtils.getStringById(R.string.btn_dialog_ok)
                    , new com.melvenix.android.dailog.DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            CursorUtils.openUrl(activity, downloadUrl);
                        }
                    });
        }
    }

    /**
     * Values are not encoded here. The caller encodes the whole result once, when it becomes
     * redirect_uri. HashMap order decides the pair order.
     */
    private static String buildCloudhubUri(Map<String, String> data) {
        if (data == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("cloudhub://start?");
        boolean isFirst = true;
        for (String key : data.keySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                stringBuilder.append("&");
            }
            stringBuilder.append(key + "=" + data.get(key));
        }
        return stringBuilder.toString();
    }

    /**
     * Values go in raw, so any that need encoding must be encoded beforehand, as redirect_uri is.
     * Any non-zero server type adds "&test=true" at the end.
     */
    private static String buildAuthQuery(Map<String, String> data) {
        if (data == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        for (String key : data.keySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                stringBuilder.append("&");
            }
            stringBuilder.append(key + "=" + data.get(key));
        }
        if (AppSettings.getServerType() != 0) {
            stringBuilder.append("&").append("test=").append(true);
        }
        return stringBuilder.toString();
    }

    /**
     * Two cases lead to the same install dialog: the package is missing, or it is present but no
     * handler opens the auth URI.
     */
    public static void openWpsApp(final Activity activity) {
        if (!CursorUtils.isPackageInstalled(activity, "cn.wps.moffice_eng")) {
            DialogUtils.showDialog(activity
                    , SystemUtils.getString2(R.string.warm_tips_im)
                    , String.format(CursorUtils.getStringById(R.string.ext_488), appNameWps)
                    , SystemUtils.getString2(R.string.btn_dialog_cancel)
                    , null
                    , CursorUtils.getStringById(R.string.btn_dialog_ok)
                    , new com.melvenix.android.dailog.DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            IntentHelper.openMarketForPackage(activity, "cn.wps.moffice_eng");
                        }
                    });
        } else {
            Map<String, String> query = new HashMap<String, String>();
            // The appid follows the server type, the same condition buildAuthQuery uses for its
            // test flag.
            if (AppSettings.getServerType() == 0) {
                query.put("appid", "YOUR_WPS_APP_ID");
            } else {
                query.put("appid", "YOUR_WPS_TEST_APP_ID");
            }
            query.put("required_type", "company");
            query.put("appversion", SystemUtils.getVersionName());
            Map<String, String> cloudhubData = new HashMap<>();
            cloudhubData.put("appId", "YOUR_CLOUDHUB_APP_ID");
            cloudhubData.put("appName", appNameWps);
            String uri = buildCloudhubUri(cloudhubData);
            if (uri != null) {
                try {
                    // Encoded so the inner "?", "&" and "=" stay inside this one parameter. If
                    // encoding fails, redirect_uri is left out and the request is still sent.
                    query.put("redirect_uri", URLEncoder.encode(uri, "utf-8"));
                } catch (UnsupportedEncodingException e) {}
            }
            uri = "KingsoftOfficeApp://auth?" + buildAuthQuery(query);
            if (!IntentHelper.openUri(activity, uri)) {
                DialogUtils.showDialog(activity
                        , SystemUtils.getString2(R.string.warm_tips_im)
                        , String.format(CursorUtils.getStringById(R.string.ext_488), appNameWps)
                        , SystemUtils.getString2(R.string.btn_dialog_cancel)
                        , null
                        , CursorUtils.getStringById(R.string.btn_dialog_ok)
                        , new com.melvenix.android.dailog.DialogUtils.DialogClickListener() {
                            @Override
                            public void onButtonClick(View v) {
                                IntentHelper.openMarketForPackage(activity, "cn.wps.moffice_eng");
                            }
                        });
            }
        }
    }

    /**
     * An empty userId does nothing. The assistant is opened with source "dynamic" and no token,
     * and then the user info data is marked changed.
     */
    public static void openAssistantForUser(Activity activity, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("userId", userId);
        data.putString("source", "dynamic");
        MenuItem menuItem = new MenuItem();
        menuItem.setAppid("10171");
        String query = buildQuery(null, data);
        LightAppLauncher.openWebViewWithMessage(activity, menuItem, null, 0, null, query);
        StatisticsTracker.getInstance().getUserInfoData().setLookDynamic(true);
    }

    /**
     * Unlike openScheme, this uses a fresh bundle, so nothing the caller holds is changed, and no
     * tracking event is sent. urlString must already carry its "?".
     */
    public static void openLightAppWithToken(final Activity activity, final String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return;
        }
        final StringBuilder uriBuilder = new StringBuilder();
        AccountChecks.getInstance().requestToken(new AccountChecks.TokenCallback() {
            @Override
            public void onTokenReady(String token, String appKey) {
                Bundle bundle = new Bundle();
                bundle.putString("token", token + "|" + appKey);
                bundle.putString("appKey", EnvConfig.getAppKey());
                bundle.putString("appName", CursorUtils.getStringById(R.string.yzj_client));
                bundle.putString("networkId", UserPrefs.getNetworkId());
                uriBuilder.append(buildQuery(urlString, bundle));
                launchAppByUrl(activity, uriBuilder.toString());
            }

            @Override
            public void onTokenError(String errorMsg) {
                if (android.text.TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "call GetTokenByAppkeyRequest failed.";
                }
                ToastUtils.showShortToast(activity, errorMsg);
            }
        });
    }

    /**
     * Uses the app's download page and the app's own name for the install prompt.
     */
    public static void launchAppByUrl(Activity activity, String url) {
        openAppOrInstall(activity, url, AppSettings.getYzjDownloadUrl(), CursorUtils.getStringById(R.string.this_app));
    }
}

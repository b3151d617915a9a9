/*
 * Drives the network switch menu. show() opens NetworkPopup with a listener and then loads the
 * networks, either from a static cache less than 30 seconds old or through an async request. A
 * successful response is filtered to joined networks, with SPACE entries moved to the front,
 * stored in the cache and pushed into the popup on the UI thread. Picking a different network
 * opens the company switch screen, sets the websocket mode to 0, dismisses the popup, finishes the
 * home screen after 200 ms and clears the cache. The settings button opens the company screen for
 * a result and also clears the cache.
 */
package com.galvonex.contact.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.ui.activity.SwitchCompanyActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.contact.request.GetMyNetworksRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.ui.titlebar.CommonTitleBar;
import com.galvonex.ui.titlebar.TitleBarUtils;

import java.util.ArrayList;
import java.util.List;

public class NetworkSwitchManager {
    private Context mContext; // 上下文
    /**
     * Static, so it is shared by every caller. clearCache replaces it with a new empty list
     * instead of clearing it.
     */
    public static List<CompanyNetwork> cachedNetworks = new ArrayList<>();// 缓存的网络集合
    /**
     * 30 seconds, expressed in milliseconds to match System.currentTimeMillis.
     */
    public final long cacheTimeout = 30 * 1000;// 30秒
    /**
     * 0 means nothing has been loaded or the cache was cleared. isCacheValid requires a value
     * above 0.
     */
    public static long lastLoadTime = 0;// 上次加载网络的时间
    private static NetworkSwitchManager instance = null;
    private View mTargetView;// target view

    /**
     * Identifies the result of the company screen opened from the settings button.
     */
    private final int requestCode = 11;

    private NetworkSwitchManager() {
    }

    public static NetworkSwitchManager getInstance() {
        if (instance == null) {
            synchronized (NetworkSwitchManager.class) {
                instance = new NetworkSwitchManager();
            }
        }
        return instance;
    }

    /**
     * All four conditions must hold. A list loaded at time t is valid until t+29,999 ms and stale
     * at t+30,000. An empty list is never valid, so an empty result is fetched again on every
     * show.
     */
    private boolean isCacheValid() {
        return cachedNetworks != null
                && !cachedNetworks.isEmpty()
                && lastLoadTime > 0
                && (System.currentTimeMillis() - lastLoadTime) < cacheTimeout;
    }

    private void loadNetworks() {
        if (isCacheValid()) {// 缓存有效不执行请求
            // The popup copies the cached elements into its own list, so the cache list is not
            // shared with the adapter.
            NetworkPopup.getInstance().updateNetworks(cachedNetworks);
        } else {
            GetMyNetworksRequest getMyNetworksRequest = new GetMyNetworksRequest(new NetworkResponse2.RequestCallback<List<CompanyNetwork>>() {
                @Override
                protected void onError(NetworkException error) {
                    // On failure, the error message is shown as a toast and the popup is closed,
                    // leaving the cache as it was.
                    ToastUtils.showShortToast(mContext, error.getErrorMessage());//错误处理
                    NetworkPopup.getInstance().dismiss();
                }

                @Override
                protected void onSuccess(final List<CompanyNetwork> companyNetworks) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (companyNetworks != null) {
                                // The cache is rebuilt in place, and only for a non-null response.
                                cachedNetworks.clear();
                                for (int i = 0; i < companyNetworks.size(); i++) {
                                    CompanyNetwork company = companyNetworks.get(i);
                                    // Only entries whose unstatus equals JOINED are kept.
                                    if (company.unstatus.equals("JOINED")) {
                                        if (!TextUtils.isEmpty(company.networkSubType) &&  company.networkSubType.equals("SPACE")) {
                                            //是空间添加到最前
                                            cachedNetworks.add(0, company);
                                        } else {
                                            cachedNetworks.add(company);
                                        }
                                    }
                                }
                                NetworkPopup.getInstance().updateNetworks(cachedNetworks);
                                // The timestamp is set only after a non-null response. A null
                                // response closes the popup and leaves the cache untouched.
                                lastLoadTime = System.currentTimeMillis();
                            } else {
                                NetworkPopup.getInstance().dismiss();
                            }
                        }
                    });
                }
            });
            // The request runs asynchronously, and the popup shows its loading header until
            // updateNetworks arrives.
            RequestManager.getInstance().executeAsync(getMyNetworksRequest);
        }
    }

    /**
     * Copies the bundle into the intent's extras and starts the activity from the given context.
     */
    private void startActivity3(Context act, Class<?> cls, Bundle bundle) {
        Intent i = new Intent(act, cls);
        i.putExtras(bundle);

        if (act instanceof Activity)
            ((Activity) act).startActivity(i);
        else
            act.startActivity(i);
    }

    private void openSwitchCompany(Context context, String networkId, boolean isFromLogin) {
        Bundle bd = new Bundle();
        // Passes the target network id, the login flag and a fromWhere value of 1 to the switch
        // screen under these keys.
        bd.putString("networkid", networkId);
        bd.putBoolean("BUNDLE_COM_FROM_LOGIN", isFromLogin);
        bd.putInt("fromWhere", 1);
        startActivity3(context, SwitchCompanyActivity.class, bd);
    }

    /**
     * 执行网络切换
     *
     * @param network
     */
    private void switchNetwork(CompanyNetwork network) {
        if (network == null) {
            return;
        }

        String currentNetworkId = UserPrefs.getNetworkId();
        // Picking the current network, or one with a null id, does nothing, and the popup stays
        // open.
        if (network.networkId != null && !network.networkId.equals(currentNetworkId)) { // 是否选中了当前项
            UserPrefs.setRelation(false);
            // 打开公司选择界面
            openSwitchCompany(mContext, network.networkId, false);

            AppSettings.setWebSocketMode(0);

            //收起popwindows
            NetworkPopup.getInstance().dismiss();
            //200毫秒后finish主界面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HomeMainFragmentActivity.finishHomeMain();
                }
            }, 200);
            // Cleared so that the next show fetches the networks again.
            clearCache();
        }
    }

    /**
     * Setting lastLoadTime to 0 alone makes isCacheValid false. Replacing the list leaves any copy
     * already held by the popup untouched.
     */
    public void clearCache() {
        lastLoadTime = 0L;
        cachedNetworks = new ArrayList<>();
    }

    /**
     * 显示网络切换Popup并加载网络列表
     *
     * @param context
     * @param targetView
     */
    public void show(Context context, final View targetView) {
        // Stored for later use by the request and listener callbacks, which cast it to Activity.
        this.mContext = context;
        this.mTargetView = targetView;
        NetworkPopup.getInstance().show(mContext, targetView, new NetworkPopup.Listener() {
            @Override
            public void onNetworkSelected(CompanyNetwork network) { // 执行网络切换
                switchNetwork(network);
            }

            @Override
            public void onSettingsClick() {
                // Opens the company screen for a result under requestCode 11, then drops the cache
                // and closes the popup.
                IntentHelper.openMyCompanyForResult((Activity) mContext, true, false, true,
                            CursorUtils.getStringById(R.string.me_title_right_2), requestCode);
                clearCache();
                NetworkPopup.getInstance().dismiss();
            }
        });

        // The popup is shown first, so its loading header is visible while a fresh request runs.
        loadNetworks();

        // Set after each show, replacing the previous listener. When the anchor is a
        // CommonTitleBar, dismissing the popup plays the title bar's collapse arrow animation.
        NetworkPopup.getInstance().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (targetView == null) {
                    return;
                }
                if (targetView instanceof CommonTitleBar) {
                    ((CommonTitleBar) targetView).startArrowAnimation(TitleBarUtils.arrowCollapseAnimation());
                }
            }
        });
    }

}

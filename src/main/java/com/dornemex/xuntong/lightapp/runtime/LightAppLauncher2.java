package com.dornemex.xuntong.lightapp.runtime;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvenix.android.util.SchemeRouter;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.PortalFetcher;
import com.galvonex.ui.activity.app.HybridAppActivity;

/**
 * 轻应用启动器2
 * <p>
 * 功能：
 * <ul>
 *   <li>自动判断轻应用是否开启Hybrid</li>
 *   <li>开启Hybrid：启动 HybridAppActivity</li>
 *   <li>未开启Hybrid：走 LightAppLauncher 原逻辑</li>
 * </ul>
 */
public class LightAppLauncher2 {

    /**
     * 带消息启动轻应用, 不带回调
     *
     * @param activity 上下文
     * @param menuItem 轻应用信息
     * @param message  消息
     * @param chatGroup 群组信息
     * @param url      URL
     */
    public static void openLightAppWithMessage(Activity activity, @NonNull MenuItem menuItem,
                                               Message2 message, int attachIndex, ChatGroup chatGroup, String url, int requestCode) {
        openLightAppWithCallback(activity, menuItem, message, attachIndex, chatGroup, url, requestCode, null);
    }

    /**
     * 根据轻应用是否开启Hybrid选择启动方式, 带回调
     *
     * @param activity 上下文
     * @param menuItem 轻应用信息
     * @param message  消息
     * @param chatGroup 群组信息
     * @param url      URL
     * @param callback 启动结果回调
     */
    public static void openLightAppWithCallback(Activity activity, @NonNull MenuItem menuItem,
                                                Message2 message, int attachIndex, ChatGroup chatGroup, String url, int requestCode,
                                                SchemeRouter.ResultCallback callback) {

        PortalFetcher portalFetcher = new PortalFetcher();
        portalFetcher.fetchPortal(menuItem.getAppid(), new PortalFetcher.PortalCallback() {

            @Override
            public void onPortal(PortalModel portalModel) {

                //1，先适配Hybrid接口返回类型
                if (portalModel.isEnableHybrid && portalModel.hybridInfo != null) {
                    startHybridActivity(activity, menuItem.getAppid(), menuItem.getName(),
                            TextUtils.isEmpty(menuItem.getUrl()) ? url : menuItem.getUrl(), message, attachIndex, chatGroup, requestCode);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    //2，走更新请求接口获取
                    portalFetcher.checkHybridEnabled(portalModel.getAppId(), new PortalFetcher.HybridCheckCallback() {

                        @Override
                        public void onResult(boolean hybridEnabled) {
                            if (hybridEnabled) {
                                // Hybrid场景：启动新Activity
                                startHybridActivity(activity, menuItem.getAppid(), menuItem.getName(),
                                        TextUtils.isEmpty(menuItem.getUrl()) ? url : menuItem.getUrl(), message, attachIndex, chatGroup, requestCode);
                            } else {
                                // 非Hybrid场景：走原逻辑
                                LightAppLauncher.openWebViewWithMessageForResult(
                                        activity, menuItem, message, attachIndex, chatGroup, url, requestCode
                                );
                            }
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            // 判断失败，走原逻辑
                            LightAppLauncher.openWebViewWithMessageForResult(
                                    activity, menuItem, message, attachIndex, chatGroup, url, requestCode
                            );
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(String errorMsg) {
                // 判断失败，走原逻辑
                LightAppLauncher.openWebViewWithMessageForResult(
                        activity, menuItem, message, attachIndex, chatGroup, url, requestCode
                );
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }

    /**
     * 根据轻应用信息和URL启动, 不带回调
     *
     * @param activity 上下文
     * @param menuItem 轻应用信息
     * @param url      URL
     */
    public static void openLightAppByUrl(Activity activity, @NonNull MenuItem menuItem, String url) {
        openLightAppByUrlWithListener(activity, menuItem, url, null);
    }

    /**
     * 根据轻应用信息和URL启动，带回调
     *
     * @param activity 上下文
     * @param menuItem 轻应用信息
     * @param url      URL
     * @param callback 启动结果回调
     */
    public static void openLightAppByUrlWithListener(Activity activity, @NonNull MenuItem menuItem, String url, SchemeRouter.ResultCallback callback) {
        openLightAppWithCallback(activity, menuItem, null, 0, null, url, -1, callback);
    }

    /**
     * 根据轻应用id启动
     *
     * @param activity 上下文
     * @param appId    轻应用id
     * @param appName  轻应用名
     * @param url      URL
     * @param callback 启动结果回调
     */
    public static void openLightAppById(Activity activity, String appId, String appName, String url, SchemeRouter.ResultCallback callback) {
        MenuItem item = new MenuItem();
        item.setAppid(appId);
        item.setName(appName);
        item.setUrl(url);
        openLightAppWithCallback(activity, item, null, 0, null, null, -1, callback);
    }

    /**
     * 根据轻应用id启动, 指定请求码
     *
     * @param activity 上下文
     * @param appId    轻应用id
     * @param appName  轻应用名字
     * @param url      轻应用地址
     * @param callback 启动结果回调
     */
    public static void openLightAppByIdWithRequestCode(Activity activity, String appId, String appName, String url, SchemeRouter.ResultCallback callback, int requestCode) {
        MenuItem item = new MenuItem();
        item.setAppid(appId);
        item.setName(appName);
        item.setUrl(url);
        openLightAppWithCallback(activity, item, null, 0, null, null, requestCode, callback);
    }

    /**
     * 创建启动Hybrid Activity的Intent并启动
     *
     * @param activity     上下文
     * @param appId        轻应用ID
     * @param appName      轻应用名称
     * @param webviewUrl   WebView加载的URL
     * @param recMessage   消息Item
     * @param attachIndex  普通应用消息携带的附件index
     * @param chatGroup    群组信息
     * @param requestCode  请求码, -1 时使用 10001
     */
    private static void startHybridActivity(Activity activity, String appId, String appName,
                                            String webviewUrl, Message2 recMessage, int attachIndex, ChatGroup chatGroup, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, HybridAppActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("titleName", appName);
        bundle.putString("light_app_id", appId);

        // 解析 webviewUrl 中的参数
        bundle.putString("webviewUrl",
                !TextUtils.isEmpty(webviewUrl) && webviewUrl.startsWith("cloudhub://lightapp")
                        && webviewUrl.contains("urlparam=")
                        ? Uri.parse(webviewUrl).getQueryParameter("urlparam") : webviewUrl);

        bundle.putSerializable("RecMessageItem", recMessage);
        bundle.putBoolean("should_show_menu", false);

        // 是否携带附件index, 普通应用消息
        if (recMessage != null) {
            bundle.putInt("RecMessageItem_IndexAttach", attachIndex);
        }

        // 群组信息
        if (chatGroup != null && !TextUtils.isEmpty(chatGroup.groupId)) {
            bundle.putString("Group_ID", chatGroup.groupId);
        }

        intent.putExtras(bundle);

        // 未指定请求码时使用默认请求码
        int mRequestCode = requestCode == -1 ? 10001 : requestCode;
        activity.startActivityForResult(intent, mRequestCode);
    }
    
    /**
     * 便捷方法：根据轻应用信息启动（简化参数）
     *
     * @param activity   上下文
     * @param lightAppId 轻应用ID
     * @param appName    轻应用名称
     * @param appUrl     轻应用URL
     */
    public static void openLightAppSimple(Activity activity, String lightAppId, String appName, String appUrl) {
        openLightAppById(activity, lightAppId, appName, appUrl, null);
    }
}

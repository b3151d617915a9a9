/*
 * Sets up a web page's native title bar from a bridge request and answers every later tap through
 * one callback that stays open. execute checks the login state and the parameters, then stores the
 * share data and three menu arrays in fields. It then posts UI work that does one of two things:
 * it binds one or two top-right buttons from optionMenu, or it builds a pop-up menu from the
 * custom items plus built-in entries chosen by menuList. Click listeners reply with a callBackId.
 * The built-in entries read the share fields set in execute for forward, share, reload and
 * open-in-browser, so execute must run before any listener fires.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.dailog.ShareDialog;
import com.melvenix.android.dailog.ShareDialog.ShareWayListener;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.ui.baseview.impl.MenuItem;
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.context.LoginStateChecker;
import com.dornemex.xuntong.lightapp.runtime.sa.context.TitleBarHost;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.language.LanguageManager;
import com.galvonex.utils.ImageUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * web头部菜单设置
 */

public class WebTitleBarOperation extends BaseOperation {
    /**
     * Text shown on the pop-up button, and the callback id sent whenever that button is tapped.
     */
    private String popTitle;
    private String popTitleCallbackId;
    /**
     * These share fields are overwritten only when shareData is present. Otherwise they keep the
     * values from an earlier call on this instance, or null.
     */
    private String shareTitle;
    private String shareDescription;
    private String shareLogo;
    private String sAppName;
    private String shareUrl;
    private boolean showExtShare = true;
    /**
     * While null, forward and share take the web-page path instead of the received-message path.
     */
    private Message2 recMsg = null;
    private int recMsgIndex = 0;
    private ChatGroup group = null;
    /**
     * items holds the custom menu entries and menuList holds the keys of the built-in entries. A
     * non-empty optionMenu replaces the pop-up menu with direct buttons.
     */
    private JSONArray items;
    private JSONArray menuList;
    private JSONArray optionMenu;
    /**
     * Cached so the menu listener can dismiss this bar's pop-up when an entry is chosen.
     */
    private TitleBar titleBar;

    private TitleBarHost titleBarProvider;

    public WebTitleBarOperation(Activity activity, Object... params) {
        super(activity, params);
    }

    @Override
    public void execute(JsRequest jsRequest, final JsResponse response) throws Exception {
        //设置原生标题栏时，一定要先判断登录状态
        LoginStateChecker loginChecker = (LoginStateChecker) getDependency(LoginStateChecker.class);
        // A logged-out state ends the call here with no response dispatched, so nothing reaches the
        // page in that case.
        if (loginChecker != null && !loginChecker.isLoggedIn()) {
            return;
        }
        JSONObject params = jsRequest.getParams();
        // Kept open because each later tap on a button or menu entry replies through the same
        // response.
        response.setKeepCallback(true);
        // A request without parameters gets one failure reply, dispatched at once, and no
        // title-bar change.
        if (params == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.dispatch();
            return;
        }
        // optString returns an empty string for a missing key, so popTitle is never null once
        // execute gets past this point. The non-Chinese branch of setupPopMenu calls length on it.
        popTitle = params.optString("popTitle");
        popTitleCallbackId = params.optString("popTitleCallBackId");
        JSONObject shareData = params.optJSONObject("shareData");
        if (shareData != null) {
            shareTitle = shareData.optString("title");
            shareDescription = shareData.optString("description");
            shareLogo = shareData.optString("appLogo");
            sAppName = shareData.optString("appName");
            shareUrl = shareData.optString("url");
            // Defaults to true when shareData omits isShowExt.
            showExtShare = shareData.optBoolean("isShowExt", true);
        }
        items = params.optJSONArray("items");
        menuList = params.optJSONArray("menuList");
        optionMenu = params.optJSONArray("optionMenu");
        titleBarProvider = (TitleBarHost) getDependency(TitleBarHost.class);
        // Thrown after the fields above are already set, so a host with no title-bar support fails
        // the call but keeps the stored values.
        if (titleBarProvider == null)
            throw new JsBridgeException(SystemUtils.getString2(R.string.not_support_use_by_i_webview_titlebar));
        titleBar = titleBarProvider.getTitleBar();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // A non-empty optionMenu wins: in that case items and menuList are not applied at
                // all.
                if (optionMenu != null && optionMenu.length() > 0) {
                    setupTopButtons(titleBar, optionMenu);
                } else {
                    //根据标题栏和菜单的大小决定标题栏按钮种类和具体事件
                    setupPopMenu(titleBar);
                }
            }
        };
        // The title-bar changes run in the posted Runnable, not directly inside execute.
        post(r);
    }

    /**
     * Does nothing unless the pop-up button is a TextView, because the title branches below cast
     * it to one.
     */
    private void setupPopMenu(final TitleBar titleBar) {
        if (!(titleBar.getPopUpBtn() instanceof TextView))
            return;
        titleBar.getPopUpWindow().setListBackground(R.drawable.message_bg_list);
        titleBar.getPopUpWindow().setListMargins(mActivity.getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_top),
                mActivity.getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_right), 0);
        // Hidden while the menu is rebuilt, and made visible again further down.
        titleBar.setPopUpBtnStatus(View.GONE);
        // Custom items come first, so they survive the seven-item cap ahead of the built-in
        // entries.
        List<MenuItem> menuItems = buildMenuItems(items);// 构建自定义的菜单
        // Maps menuList keys to display titles. "forward" is present only when forwarding is
        // enabled, so a request for it is ignored otherwise.
        HashMap<String, String> mapMenuOptions = new HashMap<String, String>();
        if (AccountChecks.isForwardEnabled()) {
            mapMenuOptions.put("forward", mActivity.getResources().getString(R.string.webview_foward));
        }
        mapMenuOptions.put("refresh", mActivity.getResources().getString(R.string.webview_refresh));
        mapMenuOptions.put("share", mActivity.getResources().getString(R.string.webview_share));
        mapMenuOptions.put("openWithBrowser", mActivity.getResources().getString(R.string.webview_open_browser));

        if (menuList != null && menuList.length() > 0) {
            for (int i = 0; i < menuList.length(); i++) {
                if (menuList.optString(i) != null) {
                    // Unknown keys map to null and are skipped. The key is removed after first
                    // use, so ["share","share","refresh"] adds only two items: share, then
                    // refresh.
                    String title = mapMenuOptions.get(menuList.optString(i));
                    if (!StringUtils2.isEmpty(title)) {
                        mapMenuOptions.remove(menuList.optString(i));
                        MenuItem menuItem = new MenuItem();
                        menuItem.mTitle = title;
                        menuItem.type = 1;
                        menuItems.add(menuItem);
                    }
                }
            }
        }
        // For example, 6 custom items plus 3 built-in ones make 9, and only the first 7 are kept,
        // so the trailing built-in entries are dropped first.
        if (!menuItems.isEmpty() && menuItems.size() > 7) {// 菜单项大于7个，取前7个
            menuItems = menuItems.subList(0, 7);
        }
        if (LanguageManager.isChinese()) {
            if (StringUtils2.isNotEmpty(popTitle)) {
                // A Chinese title longer than 4 characters keeps its first 4 plus "...". Without a
                // title, the button shows an icon chosen by the title color.
                String newPopTitle = popTitle.length() > 4 ? popTitle.substring(0, 4) + "..." : popTitle;
                ((TextView) titleBar.getPopUpBtn()).setCompoundDrawables(null, null, null, null);
                ((TextView) titleBar.getPopUpBtn()).setBackgroundResource(0);
                ((TextView) titleBar.getPopUpBtn()).setText(newPopTitle);
            } else if (titleBarProvider.getTitleColor() == LightAppActivity.BG1_COLOR || titleBarProvider.getTitleColor() == LightAppActivity.BG2_COLOR) {
                // 背景色为白色或灰色
                titleBar.setPopUpBtnIcon(R.drawable.selector_nav_btn_more);
            } else {
                // 背景色不为白、灰色
                titleBar.setPopUpBtnIcon(R.drawable.selector_nav_white_btn_more);
            }
        } else { // 处理非中文状态下的title
            {
                // Outside Chinese the button always shows text, cut at 16 characters plus "...".
                // An empty popTitle leaves the button with empty text and no icon.
                String newPopTitle = popTitle.length() > 16 ? popTitle.substring(0, 16) + "..." : popTitle;
                ((TextView) titleBar.getPopUpBtn()).setCompoundDrawables(null, null, null, null);
                ((TextView) titleBar.getPopUpBtn()).setBackgroundResource(0);
                ((TextView) titleBar.getPopUpBtn()).setText(newPopTitle);
            }
        }
        titleBar.setPopUpBtnStatus(View.VISIBLE);
        // The right button is hidden whenever the pop-up button is in use.
        titleBar.setRightBtnStatus(View.INVISIBLE);
        // Each tap replies with popTitleCallbackId, which may be empty, and opens the pop-up only
        // when it holds items at the moment of the tap.
        titleBar.setTopPopClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("callBackId", popTitleCallbackId);
                    if (titleBar.getPopUpWindow().getListView().getAdapter().getCount() > 0) {
                        titleBar.getPopUpWindow().showBelow(titleBar
                                .getPopUpBtn());
                    }
                    mResponse.succeed(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mResponse.onFail(e.getMessage());
                }
            }
        });
        // An empty list clears the pop-up so that entries from an earlier call do not remain.
        if (!menuItems.isEmpty()) {
            titleBar.setPopUpBtnStatus(View.VISIBLE);// 和标题一样需要设置可见
            titleBar.getPopUpWindow().setActionItems(mActivity, menuItems,
                    menuClickListener);
        } else {
            titleBar.getPopUpWindow().clearItems();
        }
    }

    /**
     * Hides the pop-up button and binds buttons by count. One entry goes to the top-right button,
     * and the second icon is hidden. With two or more entries, the first goes to the second icon
     * and the second goes to the top-right button, and any further entries are not shown.
     */
    private void setupTopButtons(final TitleBar bar, final JSONArray optionMenu) {
        {
            if (bar != null) {
                if (bar.getPopUpBtn() != null)
                    bar.getPopUpBtn().setVisibility(View.GONE);
                if (optionMenu.length() == 1) {
                    if (bar.getTopRightBtn() != null) {
                        bar.getTopRightBtn().setVisibility(View.VISIBLE);
                        try {
                            // A non-object entry throws JSONException here, which is only logged,
                            // so that button is shown without a listener, text or icon.
                            JSONObject optionObj = optionMenu.getJSONObject(0);
                            if (optionObj != null && bar.getTopRightBtn() instanceof TextView) {
                                bindButton(optionObj, (TextView) bar.getTopRightBtn());
                            }
                        } catch (JSONException ignored) {
                            ignored.printStackTrace();
                        }
                    }
                    if (bar.getRightBtnIconTwo() != null)
                        bar.getRightBtnIconTwo().setVisibility(View.INVISIBLE);
                } else if (optionMenu.length() >= 2) {
                    if (bar.getRightBtnIconTwo() != null) {
                        bar.getRightBtnIconTwo().setVisibility(View.VISIBLE);
                        try {
                            JSONObject optionObj = optionMenu.getJSONObject(0);
                            if (optionObj != null && bar.getRightBtnIconTwo() instanceof TextView) {
                                bindButton(optionObj, bar.getRightBtnIconTwo());
                            }
                        } catch (JSONException ignored) {
                            ignored.printStackTrace();
                        }
                    }
                    if (bar.getTopRightBtn() != null) {
                        bar.getTopRightBtn().setVisibility(View.VISIBLE);
                        try {
                            JSONObject optionObj = optionMenu.getJSONObject(1);
                            if (optionObj != null && bar.getTopRightBtn() instanceof TextView) {
                                bindButton(optionObj, (TextView) bar.getTopRightBtn());
                            }
                        } catch (JSONException ignored) {
                            ignored.printStackTrace();
                        }
                    }
                } else {
                    if (bar.getTopRightBtn() != null)
                        bar.getTopRightBtn().setVisibility(View.INVISIBLE);
                    if (bar.getRightBtnIconTwo() != null)
                        bar.getRightBtnIconTwo().setVisibility(View.VISIBLE);
                    if (bar.getPopUpBtn() != null)
                        bar.getPopUpBtn().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Wires one button to reply with the entry's callBackId when clicked. A non-empty icon is
     * shown instead of the text.
     */
    private void bindButton(final JSONObject optionObj, final TextView button) {

        final String text = optionObj.optString("text");
        final String callbackId = optionObj.optString("callBackId");
        final String iconUrl = optionObj.optString("icon");

        // 菜单响应事件
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject json = new JSONObject();
                try {
                    json.put("callBackId", callbackId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mResponse.succeed(json);
            }
        });

        // With no icon, any drawable left from an earlier icon is cleared so that only the text
        // shows.
        if (TextUtils.isEmpty(iconUrl)) {
            // 没有icon,显示文字菜单
            button.setText(text);
            // 去除之前设置的menu icon
            button.setCompoundDrawables(null, null, null, null);
        } else {

            // Decoding and scaling run on a computation thread, and the result is applied to the
            // button on the main thread.
            Observable.create(new ObservableOnSubscribe<Bitmap>() {

                @Override
                public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {

                    // 去掉 data: 前缀，取出 base64 内容
                    String iconBase64 = iconUrl.startsWith("data:")
                            && iconUrl.split("base64,").length > 1 ? iconUrl
                            .split("base64,")[1] : iconUrl;
                    Bitmap iconBitmap = CursorUtils.BitmapUtils.bytesToBitmap(Base64
                            .decode(iconBase64, Base64.DEFAULT));
                    //bitmap图片缩小
                    iconBitmap = Bitmap.createScaledBitmap(
                            iconBitmap,
                            DensityUtils.dipToPx(mActivity, 24.0F),
                            DensityUtils.dipToPx(mActivity, 24.0F),
                            true);
                    emitter.onNext(iconBitmap);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {

                        @Override
                        public void accept(Bitmap iconBitmap) throws Exception {
                            // 去除文字菜单
                            button.setText("");
                            button.setCompoundDrawablePadding(0);
                            // icon菜单
                            Drawable d = new BitmapDrawable(mActivity.getResources(),
                                    iconBitmap);
                            d.setBounds(0, 0, d.getMinimumWidth(),
                                    d.getMinimumHeight());
                            button.setCompoundDrawables(d, null, null, null);
                        }
                    }, new Consumer<Throwable>() {

                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A decoding or scaling failure is only logged, and the button's text
                            // and icon stay as they were.
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * 转发当前网页或消息
     */
    public void shareMessage(TitleBarHost titleBarProvider, String uri,
                             Message2 rMsg, int index, ChatGroup group) {
        // The thumbnail conversion is stored back into the field, so later shares from this
        // instance use the converted value.
        if (!TextUtils.isEmpty(shareLogo))
            shareLogo = ImageUtils.toThumbnailBase64(shareLogo);
        // Web-page path: the url falls back to the given uri, and the title falls back to the
        // title bar's current title when shareTitle is empty.
        if (rMsg == null) {
            String title = shareTitle;
            String desc = shareDescription;
            String iconUrl = shareLogo;
            String appName = sAppName;
            String url = shareUrl;
            if (StringUtils2.isEmpty(url))// 没传入url的话就用转发时的url
                url = uri;
            if (StringUtils2.isEmpty(title) && titleBarProvider != null
                    && titleBarProvider.getTitleBar() != null)
                title = titleBarProvider.getTitleBar().getTopTitle();
            boolean isShowExt = showExtShare;
            SendMessageItem sendMessage = SendMessageItem.fromWebForShare(url,
                    title, desc, iconUrl, appName);
            IntentHelper.forwardShareMessage(mActivity, sendMessage, isShowExt, false);
        } else {

            String groupName = "";
            if (group != null) {
                groupName = group.groupName;
            }
            // Type 6 messages are shared as news with the group name. Every other type uses the
            // generic received-message form.
            SendMessageItem sendMessage = (rMsg.msgType == 6) ? SendMessageItem
                    .fromNewsForShare(groupName, rMsg, index, group)
                    : SendMessageItem.fromRecMsgForShare(rMsg, index);
            String title = shareTitle;
            String desc = shareDescription;
            String iconUrl = shareLogo;
            String appName = sAppName;
            String url = shareUrl;
            // A non-empty share title also overwrites the content of the passed message object
            // itself.
            if (!StringUtils2.isEmpty(title))
                rMsg.content = title;
            try {
                // The message's param JSON is parsed, and only the non-empty share fields override
                // it. A thumbnail also blanks thumbUrl. If parsing fails, param stays as it was
                // and the message is still forwarded.
                JSONObject jsn = new JSONObject(sendMessage.param);
                if (!StringUtils2.isEmpty(title))
                    jsn.put("title", title);
                if (!StringUtils2.isEmpty(desc))
                    jsn.put("content", desc);
                if (!StringUtils2.isEmpty(iconUrl)) {
                    jsn.put("thumbData", iconUrl);
                    jsn.put("thumbUrl", "");
                }
                if (!StringUtils2.isEmpty(appName))
                    jsn.put("appName", appName);
                if (!StringUtils2.isEmpty(url))
                    jsn.put("webpageUrl", url);
                sendMessage.param = jsn.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The message is always sent as type 7 with a new id from nanoTime, whatever its
            // original type.
            sendMessage.msgType = 7;// 变成卡片消息
            sendMessage.msgId = "" + System.nanoTime();// 生成新的消息id
            boolean isShowExt = showExtShare;

            IntentHelper.forwardShareMessage(mActivity, sendMessage, isShowExt, false);

        }
    }

    /**
     * Type 0 entries are custom and reply with their own callBackId. Type 1 entries are recognized
     * by comparing the title with the resource strings used in setupPopMenu, so both must stay
     * identical. The "refresh" key replies "reload", not "refresh".
     */
    private ActionPopupWindow.ItemActionListener menuClickListener = new ActionPopupWindow.ItemActionListener() {

        @Override
        public void onItemAction(MenuItem item, int position) {
            try {
                titleBar.getPopUpWindow().dismiss();
                JSONObject jsonObject = new JSONObject();
                if (item.type == 0) {
                    jsonObject.put("callBackId", item.callbackId);
                    mResponse.succeed(jsonObject);
                } else {
                    String callBackId = null;
                    if (mActivity.getResources().getString(R.string.webview_foward).equals(item.mTitle)) {
                        shareMessage(titleBarProvider, getWebView().getUrl(), recMsg, recMsgIndex, group);
                        callBackId = "forward";
                    } else if (mActivity.getResources().getString(R.string.webview_refresh).equals(item.mTitle)) {
                        callBackId = "reload";
                        getWebView().reload();
                    } else if (mActivity.getResources().getString(R.string.webview_share).equals(item.mTitle)) {
                        // The web-share path applies the same title and url fallbacks as
                        // forwarding. The message path passes the raw fields and lets
                        // shareRecordMedia keep the message's own values where these are empty.
                        if (recMsg == null) {
                            String mShare = shareTitle;
                            if (StringUtils2.isEmpty(mShare))
                                mShare = titleBar.getTopTitle();
                            String url = shareUrl;
                            if (StringUtils2.isEmpty(url))
                                url = getWebView().getUrl();
                            shareWebMedia(mActivity, mShare,
                                    shareDescription, shareLogo,
                                    sAppName, url);
                        } else
                            shareRecordMedia(mActivity, shareTitle,
                                    shareDescription, shareLogo, sAppName,
                                    shareUrl, recMsg, recMsgIndex, group);
                        callBackId = "share";
                    } else if (mActivity.getResources().getString(R.string.webview_open_browser).equals(item.mTitle)) {
                        openInBrowser(mActivity, getWebView().getUrl());
                        callBackId = "openWithBrowser";
                    }
                    // A title matching none of the built-in strings sends no reply.
                    if (!TextUtils.isEmpty(callBackId)) {
                        jsonObject.put("callBackId", callBackId);
                        mResponse.succeed(jsonObject);
                    }
                }
            } catch (JSONException e) {
                // A JSON error is reported with fail, followed by an explicit dispatch.
                mResponse.fail(e.getMessage());
                mResponse.dispatch();
            }
        }
    };

    /**
     * Shows the share dialog for a web page with no share listener and with the sign-message
     * option hidden.
     */
    private static void shareWebMedia(Activity act, String shareTitle,
                                      String shareContent, String thumbDataBase64, String shareAppName,
                                      String shareUrl) {
        ShareDialog shareDialog = new ShareDialog(act);
        shareDialog.setHideColleague(false);
        shareDialog.setShareListener((ShareWayListener) null);

        ShareInfo2 shareInfo = ShareInfo2.genMediaMsgFromWeb(shareUrl,
                shareTitle, shareContent, thumbDataBase64, shareAppName);
        shareDialog.setHideSignMsg(true);
        shareDialog.showShareOptions(shareInfo);
    }

    /**
     * Starts from the message's own share info and overrides only the non-empty values given. A
     * thumbnail replaces the icon URL. Type 2 is shared as an image and type 6 is not, and other
     * types keep the dialog's default.
     */
    public static void shareRecordMedia(Activity act, String shareTitle,
                                        String shareContent, String thumbDataBase64, String shareAppName,
                                        String shareUrl, Message2 rMsg, int index, ChatGroup group) {
        ShareDialog shareDialog = new ShareDialog(act);
        shareDialog.setHideColleague(false);
        shareDialog.setShareListener((ShareWayListener) null);

        ShareInfo2 shareInfo = ShareInfo2.getMediaMsgFromRecMsg(rMsg, index,
                group);
        if (!StringUtils2.isEmpty(shareTitle))
            shareInfo.shareTitle = shareTitle;
        if (!StringUtils2.isEmpty(shareContent))
            shareInfo.shareContent = shareContent;
        if (!StringUtils2.isEmpty(thumbDataBase64)) {
            shareInfo.thumbData = ImageUtils
                    .thumbnailBytesFromBase64(thumbDataBase64);
            shareInfo.thumbDataBase64 = thumbDataBase64;
            shareInfo.shareIconUrl = null;
        }

        if (!StringUtils2.isEmpty(shareAppName))
            shareInfo.shareAppName = shareAppName;

        if (!StringUtils2.isEmpty(shareUrl))
            shareInfo.shareUrl = shareUrl;

        if (rMsg.msgType == 2) {
            shareDialog.setImageShare(true);
        } else if (rMsg.msgType == 6)
            shareDialog.setImageShare(false);
        shareDialog.setHideSignMsg(true);
        shareDialog.showShareOptions(shareInfo);
    }

    // 用浏览器打开
    public static void openInBrowser(Activity mActivity, String url) {

        // Any failure, such as no activity available to view the URL, shows a short toast instead
        // of throwing.
        try {
            Intent i = new Intent();
            i.setAction("android.intent.action.VIEW");
            i.setData(Uri.parse(stripTicket(url)));
            mActivity.startActivity(i);
        } catch (Exception e) {
            ToastUtils.showShortToast(mActivity, mActivity.getString(R.string.toast_85));
        }
    }

    // 去掉url末尾的ticket参数
    private static String stripTicket(String url) {
        // A null url becomes an empty string.
        if (url == null)
            return "";

        // The string is cut at the character before the last "ticket=", so "a?x=1&ticket=abc"
        // becomes "a?x=1" and anything after the ticket is dropped too. A url that begins with
        // "ticket=" is left unchanged.
        int index = url.lastIndexOf("ticket=");
        if (index > 0)
            url = url.substring(0, index - 1);

        return url;
    }

    /**
     * Each JSON-object entry becomes a type 0 item, and non-object entries are skipped. Blank text
     * becomes empty. Titles longer than 6 characters keep the first 6 plus "...", so "ABCDEFGH"
     * becomes "ABCDEF...".
     */
    private static List<MenuItem> buildMenuItems(JSONArray items) {

        List<MenuItem> menu = new ArrayList<MenuItem>();
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    String image = item.optString("image");
                    String callback = item.optString("callBackId");
                    String text = !StringUtils2.isBlank(item.optString("text")) ? item
                            .optString("text") : "";
                    MenuItem menuItem = new MenuItem();
                    menuItem.callbackId = callback;
                    menuItem.mTitle = text.length() > 6 ? (text.substring(0, 6) + "...") : text;
                    if (!StringUtils2.isEmpty(image)) {
                        try {
                            menuItem.mDrawable = new BitmapDrawable(
                                    CursorUtils.BitmapUtils.bytesToBitmap(Base64.decode(image,
                                            Base64.DEFAULT)));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    menuItem.type = 0;
                    menu.add(menuItem);
                }
            }
        }
        return menu;
    }
}

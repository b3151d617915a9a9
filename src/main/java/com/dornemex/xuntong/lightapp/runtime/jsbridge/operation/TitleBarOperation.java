/*
 * Reconfigures the page's title bar from a JS request: a left button, a right button, and a second
 * right button that is drawn in the center text view. execute checks the TitleBarViews and
 * WebNavigator dependencies and parses the params into DefTitleBarParams. It then posts a Runnable
 * that edits the views and replies at once with success and null data. The response stays open, so
 * every button set up here later answers through mResponse with its callBackId when tapped.
 * applyButton, applyBackButton and loadAvatar serve that Runnable and read the titleBar and
 * webViewOperation fields set in execute.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.xuntong.lightapp.runtime.jsparams.DefTitleBarParams;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.context.TitleBarViews;
import com.dornemex.xuntong.lightapp.runtime.sa.context.WebNavigator;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleBarOperation extends BaseOperation {
    /**
     * Set on each execute. The back button's click handler reads it at click time, so it uses the
     * navigator from the latest call.
     */
    private WebNavigator webViewOperation;

    public TitleBarOperation(Activity activity, Object... injects) {
        super(activity, injects);
        // Keys are the NavIcon ordinals 0 to 5. Each Pair holds the normal drawable first and the
        // light-style drawable second, and applyButton picks one based on titleBar.lightStyle.
        iconResources.put(NavIcon.SEARCH.ordinal(), new Pair<>(R.drawable.selector_nav_btn_search, R.drawable.selector_nav_btn_search_light));
        iconResources.put(NavIcon.EDIT.ordinal(), new Pair<>(R.drawable.selector_nav_btn_edit_dark, R.drawable.selector_nav_btn_edit_dark));
        iconResources.put(NavIcon.RING_NORMAL.ordinal(), new Pair<>(R.drawable.nav_btn_ring_normal, R.drawable.nav_btn_ring_normal));
        iconResources.put(NavIcon.RING_RED.ordinal(), new Pair<>(R.drawable.nav_btn_ring_red, R.drawable.nav_btn_ring_red));
        iconResources.put(NavIcon.SETTING.ordinal(), new Pair<>(R.drawable.ic_fellow_setting, R.drawable.ic_fellow_setting));
        iconResources.put(NavIcon.EMAIL.ordinal(), new Pair<>(R.drawable.ic_fellow_email, R.drawable.ic_fellow_email));
    }

    /**
     * Java runs field initializers after super() and before the rest of the constructor body, so
     * this map already exists when the constructor fills it.
     */
    private Map<Integer, Pair<Integer, Integer>> iconResources = new HashMap<>();

    /**
     * The constructor argument is not stored, and lookups use ordinal(). The declaration order
     * therefore decides which JS resId maps to which icon; for example, resId 3 is RING_RED.
     */
    public enum NavIcon {
        SEARCH(0),
        EDIT(1),
        RING_NORMAL(2),
        RING_RED(3),
        SETTING(4),
        EMAIL(5);

        NavIcon(int value) {
        }
    }

    /**
     * Captured in execute and read by applyButton and applyBackButton to choose light or dark
     * drawables. When it is null, the normal or dark variant is used.
     */
    private TitleBar titleBar;

    @Override
    public void execute(final JsRequest request, final JsResponse cb) throws Exception {
        // Both dependencies are required. A missing one throws JsBridgeException before the
        // callback is kept or any view is touched.
        TitleBarViews titleBarViews = getDependency(TitleBarViews.class);

        if (titleBarViews == null) {
            throw new JsBridgeException(mActivity.getString(R.string.not_support_use, "ITitleBarLeftBtn"));
        }
        webViewOperation = getDependency(WebNavigator.class);

        if (webViewOperation == null) {
            throw new JsBridgeException(mActivity.getString(R.string.not_support_use, "IWebViewOperation"));
        }
        JSONObject params = request.getParams();
        //绑定动态回调
        cb.setKeepCallback(true);
        // Null params fail through onFail after the callback has already been marked as kept.
        if (params == null) {
            cb.onFail(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }

        Gson gson = new Gson();
        // The parsed params and the three views are read here on the calling thread and captured
        // as finals by the posted Runnable.
        final DefTitleBarParams titleParams = gson.fromJson(params.toString(), DefTitleBarParams.class);
        final TextView leftText = titleBarViews.getLeftButton();
        final TextView rightText = titleBarViews.getRightButton();
        final TextView centerText = titleBarViews.getCenterText();
        titleBar = titleBarViews.getTitleBar();
        // The view changes run in the posted Runnable, while the success reply below is sent
        // immediately. The page is therefore answered before the bar has actually changed.
        post(new Runnable() {
            @Override
            public void run() {
                if (titleParams.getLeft() != null) {
                    // A left type of -1 switches to the custom content view. The left text view is
                    // hidden, and the content view is shown for visible 1 and hidden otherwise; it
                    // gets a click handler only when shown.
                    if (titleParams.getLeft().type == -1) {
                        if (leftText != null) {
                            leftText.setVisibility(View.INVISIBLE);
                        }
                        if (titleBarViews.getContentView() != null) {
                            titleBarViews.getContentView().setVisibility(titleParams.getLeft().visible == 1 ? View.VISIBLE : View.INVISIBLE);
                            if (titleParams.getLeft().visible == 1) {
                                titleBarViews.getContentView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Each tap answers the kept response again, with
                                        // callBackId taken from the left button's callbackId.
                                        JSONObject jo = new JSONObject();
                                        try {
                                            jo.put("callBackId", titleParams.getLeft().callbackId);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        mResponse.setError("0");
                                        mResponse.succeed(jo);
                                    }
                                });
                            }
                            // In this mode, visible 0 still turns the left text view into the back
                            // button, which makes that view visible again.
                            if (titleParams.getLeft().visible == 0) {
                                applyBackButton(leftText);
                            }
                            TextView unread = (TextView) titleBarViews.getContentView().findViewById(R.id.tv_unread);
                            if (unread != null) {
                                // Counts above 99 show as "99+": for example, 120 shows "99+" and
                                // 7 shows "7". A count of zero or less hides the badge.
                                if (titleParams.getLeft().unReadCount > 0) {
                                    unread.setVisibility(View.VISIBLE);
                                    unread.setText(titleParams.getLeft().unReadCount > 99 ? "99+" : titleParams.getLeft().unReadCount + "");
                                } else {
                                    unread.setVisibility(View.INVISIBLE);
                                }
                            }
                            ImageView avatar = (ImageView) titleBarViews.getContentView().findViewById(R.id.iv_avatar);
                            if (avatar != null) {
                                loadAvatar(avatar);
                            }
                        }
                    } else {
                        // For any other left type, visible 0 makes the left view a back button and
                        // hides the content view if it is visible. Any other visibility configures
                        // it through applyButton with isBack true.
                        if (leftText != null) {
                            if (titleParams.getLeft().visible == 0) {
                                applyBackButton(leftText);
                                if (titleBarViews.getContentView() != null && titleBarViews.getContentView().getVisibility() == View.VISIBLE) {
                                    titleBarViews.getContentView().setVisibility(View.INVISIBLE);
                                }
                            } else {
                                if (leftText != null) {
                                    leftText.setVisibility(View.VISIBLE);
                                    applyButton(leftText, titleParams.getLeft(), true);
                                }
                            }
                        }
                    }
                }
                if (titleParams.getRight() != null) {
                    if (rightText != null) {
                        applyButton(rightText, titleParams.getRight(), false);
                    }
                }
                // right2 is drawn on the center text view, using the same non-back button setup as
                // right.
                if (titleParams.getRight2() != null) {
                    if (centerText != null) {
                        applyButton(centerText, titleParams.getRight2(), false);
                    }
                }
            }
        });
        //回调不会返回结果
        mResponse.succeed(null);
    }

    /**
     * Type 0 shows an icon from iconResources and clears the text. Type 1 shows btnParam.text and
     * removes the drawables. Any other type leaves the content as it was, but still gets
     * visibility and a click handler.
     */
    private void applyButton(TextView tv, final DefTitleBarParams.BtnDefParam btnParam, boolean isBack) {
        //按钮类型 0:icon,1:txt
        switch (btnParam.type) {
            case 0:
                // resId must lie between 0 and size minus 1. With six entries, resId 5 shows
                // EMAIL, while 6 or -1 skips the icon but still clears the text.
                if (btnParam.resId >= 0 && btnParam.resId < iconResources.size() && iconResources.get(btnParam.resId) != null) {
                    Pair<Integer, Integer> pair = iconResources.get(btnParam.resId);
                    int resId = titleBar != null && titleBar.lightStyle ? pair.second : pair.first;
                    Drawable drawable = mActivity.getResources().getDrawable(resId);
                    // setCompoundDrawables draws nothing sensible without bounds, so they are set
                    // to the drawable's minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(drawable, null, null, null);
                }
                tv.setText("");
                break;
            case 1:
                tv.setText(btnParam.text);
                tv.setCompoundDrawables(null, null, null, null);
                break;
            default:
                break;
        }
        tv.setVisibility(btnParam.visible == 1 ? View.VISIBLE : View.INVISIBLE);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("callBackId", btnParam.callbackId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mResponse.setError("0");
                //从左往右的点击回调是在这里执行的
                mResponse.succeed(jo);
            }
        });
        // For the left button with visible 0, the back button setup runs last. It overrides the
        // visibility, text, icon and click handler just applied.
        if (isBack && btnParam.visible == 0) {
            applyBackButton(tv);
        }
    }

    /**
     * Turns a text view into a visible, icon-only back button whose tap calls
     * webViewOperation.clearHistory(). The light or dark icon follows titleBar.lightStyle.
     */
    private void applyBackButton(TextView leftText) {
        leftText.setVisibility(View.VISIBLE);
        leftText.setText("");
        Drawable drawable = mActivity.getResources().getDrawable(titleBar != null && titleBar.lightStyle ? R.drawable.selector_nav_btn_back_light : R.drawable.selector_nav_btn_back_dark);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        leftText.setCompoundDrawables(drawable, null, null, null);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webViewOperation.clearHistory();
            }
        });
    }


    /**
     * The request callback's run reads the current user's workStatus from PersonDataHelper.
     * success loads the user's photo at spec 180 with an empty status and stores the read
     * workStatus on CurrentUser. fail loads the photo with CurrentUser's existing workStatus. Both
     * skip the work when the activity is finishing.
     */
    private void loadAvatar(final ImageView iv_avatar) {
        if (iv_avatar != null) {
            RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                // Carries the status read in run over to success. It starts as an empty string and
                // is never left null.
                private String workStatus = "";

                @Override
                public void fail(Object id, AbsException e) {
                    if (!ActivityUtils.isActivityFinishing(mActivity)) {
                        String picPath = ImageLoader.appendSpec(CurrentUser.get().photoUrl, 180);
                        ImageLoader.loadCroppedImage(MelvenixApplication.getContext(), picPath, iv_avatar, R.drawable.common_img_people, false, CurrentUser.get().workStatus, 12, 19, 32);
                    }
                }

                @Override
                public void run(Object id) throws AbsException {
                    Person user = PersonDataHelper.getInstance().getByPersonId(CurrentUser.get().id);
                    if (user != null) {
                        workStatus = user.workStatus;
                    }
                    // A Person whose workStatus is null is normalized to an empty string, so
                    // success never passes null to setWorkStatus.
                    if (workStatus == null) {
                        workStatus = "";
                    }
                }

                @Override
                public void success(Object id) {
                    if (!ActivityUtils.isActivityFinishing(mActivity)) {
                        String picPath = ImageLoader.appendSpec(CurrentUser.get().photoUrl, 180);
                        ImageLoader.loadCroppedImage(MelvenixApplication.getContext(), picPath, iv_avatar, R.drawable.common_img_people, false, "", 12, 19, 32);
                        CurrentUser.get().setWorkStatus(workStatus);
                    }
                }
            });
        }
    }
}

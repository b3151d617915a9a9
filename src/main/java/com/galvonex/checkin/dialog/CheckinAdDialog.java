/*
 * Presents a check-in advertisement in a borderless dialog whose picture and single action button
 * are styled from a CheckinAd. showAdDialog stores the ad, listener and activity before show(),
 * because show() runs onCreate, which builds the views from the ad's first button and parses its
 * RGBA text and background colours into pressed and normal state lists. Leaving through the close
 * icon or the back key reports a close event and passes the ad id to AdCloseListener. The action
 * button instead sets clickedNext, which suppresses that callback, and opens the button's link.
 */
package com.galvonex.checkin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.checkin.domain.CheckinAd;
import com.galvonex.utils.ColorUtil;
import com.galvonex.utils.Logger;

public class CheckinAdDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * 显示对话框 {@link com.galvonex.checkin.domain.CheckinAd} 对象
     *
     * @param ad  打卡广告对象
     * @param activity  展示对话框的活动
     * @param adCloseListener  对话框关闭时的回调{@link AdCloseListener}
     */
    public static void showAdDialog(@NonNull Activity activity, CheckinAd ad, AdCloseListener adCloseListener) {
        // A finishing activity can no longer host a window, so nothing is shown and no show event
        // is tracked.
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }
        CheckinAdDialog dialog = new CheckinAdDialog(activity);
        dialog.setAd(ad);
        dialog.setAdCloseListener(adCloseListener);
        dialog.setActivity(activity);
        dialog.show();
        // The window exists only after show(), so the transparent background is applied here,
        // letting the layout's own image define the visible shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TrackUtils.reportSimple("signad_show_dialog_v2");//日志跟踪
    }

    public CheckinAdDialog(@NonNull Context context) {
        super(context);
        // Kept separately because initViews casts it to Activity to read the display size;
        // showAdDialog always passes an Activity.
        this.context = context;
    }

    private Activity activity;
    private Context context;
    private CheckinAd ad;
    private AdCloseListener adCloseListener;
    /**
     * Set only by the action button; onDismiss reads it to tell a click-through from a plain
     * close.
     */
    private boolean clickedNext;

    private void setAdCloseListener(AdCloseListener adCloseListener) {
        this.adCloseListener = adCloseListener;
    }

    private void setAd(CheckinAd ad) {
        this.ad = ad;
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_checkin_ad);
        setCancelable(true);
        // The back key still dismisses, and so counts as a close in onDismiss, but a tap outside
        // the card does not.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
        initViews();
    }

    @Nullable
    private ColorStateList buildTextColor() {
        // Returns null whenever the ad carries no usable text style, so initViews keeps the
        // layout's own text colour.
        if (ad == null || ad.getButtons().size() <= 0) {
            return null;
        }

        CheckinAd.Button curButton = ad.getButtons().get(0);
        CheckinAd.Text text = curButton.getText();

        if (text == null || text.getNormalStyle() == null ||
                text.getPressedStyle() == null) {
            return null;
        }

        try {
            int normalColor = ColorUtil.parseRgbaString(text.getNormalStyle());
            int highlightColor = ColorUtil.parseRgbaString(text.getPressedStyle());

            // The pressed spec must come first: ColorStateList takes the first matching spec, and
            // the empty spec matches every state, so in reverse order the pressed colour would
            // never show.
            int[][] states = new int[2][];
            states[0] = new int[]{android.R.attr.state_pressed};
            states[1] = new int[]{};

            int[] colors = new int[]{highlightColor, normalColor};
            return new ColorStateList(states, colors);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Nullable
    private StateListDrawable buildBackground() {
        if (ad == null || ad.getButtons().size() <= 0) {
            return null;
        }

        CheckinAd.Button curButton = ad.getButtons().get(0);
        // Both background colours are required; if either is missing or fails to parse, the button
        // keeps its layout background.
        if (curButton == null || curButton.getNormalBackgroundStyle() == null ||
                curButton.getPressedBackgroundStyle() == null) {
            return null;
        }

        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable normalColor = new GradientDrawable();
        GradientDrawable pressedColor = new GradientDrawable();
        try {
            normalColor.setColor(ColorUtil.parseRgbaString(curButton.getNormalBackgroundStyle()));
            pressedColor.setColor(ColorUtil.parseRgbaString(curButton.getPressedBackgroundStyle()));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // 20dp is converted to pixels for the current density, so the rounded ends look the same
        // size on every screen.
        normalColor.setCornerRadius(DensityUtils.dipToPx(getContext(), 20));

        pressedColor.setCornerRadius(DensityUtils.dipToPx(getContext(), 20));

        // The same order rule as the text colours applies: the pressed state is added before the
        // empty catch-all state.
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressedColor);
        drawable.addState(new int[] {}, normalColor);
        drawable.setExitFadeDuration(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
        return drawable;
    }

    private void initViews() {

        ImageView bgImage = (ImageView) findViewById(R.id.bg_img);
        // Requires setAd to have run, since ad is dereferenced here without a null check; only the
        // first button is ever used.
        String url = ImageLoader.buildFileUrl(ad.getPicId(), "big");
        ImageLoader.loadSizedImage(getContext(), url, bgImage,
                R.drawable.bg_dialog_checkin_ad, DensityUtils.dipToPx(getContext(), 6));

        Button nextBtn = (Button)findViewById(R.id.btn_next);
        nextBtn.setText(ad.getButtons().get(0).getText().getContent());

        // 按钮文字颜色
        ColorStateList colorStateList = buildTextColor();
        if (colorStateList != null) {
            nextBtn.setTextColor(colorStateList);
        }

        // 按钮背景
        StateListDrawable background = buildBackground();
        if (background != null) {
            // setBackground exists from API 16; older releases only have setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                nextBtn.setBackground(background);
            } else {
                nextBtn.setBackgroundDrawable(background);
            }
        }

        nextBtn.setOnClickListener(this);

        findViewById(R.id.btn_close).setOnClickListener(this);

        // 调整容器大小
        RelativeLayout rlContain = (RelativeLayout) findViewById(R.id.rl_contain_root);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlContain.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The card takes 71.2% of screen width with a 7.18:10 width-to-height ratio; on a
        // 1080px-wide screen the width is 768 and the height is 768*10/7.18 = 1069.
        params.width = (int) (metrics.widthPixels * .712);
        params.height = (int) (params.width * 10 / 7.18);
        rlContain.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            dismiss();
        } else if (id == R.id.btn_next) {
            // Set before dismiss() so the dismiss callback already sees the click-through and
            // skips the close report.
            clickedNext = true;
            dismiss();
            String href = ad.getButtons().get(0).getAppendage().getUrl();
            try {
                Uri uri = Uri.parse(href);
                // Links with the cloudhub scheme go through the in-app scheme router; every other
                // link opens through the light app launcher.
                if ("cloudhub".equals(uri.getScheme())) {
                    SchemeRouter.routeUrl(activity, uri.toString(), new SchemeRouter.UriActionListener() {
                        @Override
                        public void onUriAction(String uri, String userId, String message) {
                        }
                    });
                } else {
                    LightAppLauncher.openUrl(getContext(), href, null);
                }
                TrackUtils.reportSimple("signad_show_more_v2"); //日志跟踪
            } catch (Exception e) {
                Logger.error("CheckinAdDialog", "uri处理失败" + href, e);
                ToastUtils.showShortToastById(getContext(), R.string.checkin_dialog_ad_data_error);
            }
        }
    }

    @Override
    @Deprecated
    public void show() {
        super.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, including the back key; the close event and listener are
        // skipped only after the action button.
        if (!clickedNext) {
            TrackUtils.reportSimple("signad_show_close_v2");//日志跟踪
            adCloseListener.onCloseAd(ad.getId());
        }
    }

    /**
     * Notified with the ad's id when the user closes the ad without following it.
     */
    public interface AdCloseListener {
        void onCloseAd(String id);
    }
}

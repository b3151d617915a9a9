/*
 * Shows one of three screens picked by an int extra: type 0 is a detail view of the running focus
 * mode with an exit button, type 1 is a workday picker confirmed from the title bar, and type 2 is
 * a meeting duration list that saves on tap. The activity is the passive View2 side: it builds its
 * views, then creates the presenter, whose model reads the intent and calls back showPage,
 * setTitleByType and showConfigList before getDisturbType returns. Saves and the exit request go
 * through the presenter, which finishes the page on success, and a FocusPushStateEvent can also
 * close it.
 */
package com.galvonex.ui.activity.focuspush.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.ui.activity.focuspush.FocusPushUtils;
import com.galvonex.ui.activity.focuspush.adapter.AdvancedSettingAdapter;
import com.galvonex.ui.activity.focuspush.event.FocusPushStateEvent;
import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;
import com.galvonex.utils.StatusBarStyler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 开启专注模式页面 含“选择工作日”、“设置会议时长”页面
 */
public class FocusPushDetailActivity extends SwipeBackActivity implements View.OnClickListener,
        AdvancedSettingAdapter.OnItemClickListener, FocusPushDetailContract.View2 {

    private FocusPushDetailContract.Presenter presenter;

    private View advancedSettingView;
    private View detailView;
    private RecyclerView workdayList;
    private TextView closeTipText;
    private TextView openText;
    private ImageView openIcon;
    private View closeButton;
    private View exitButton;

    private AdvancedSettingAdapter adapter;
    /**
     * Page type from the intent extra (0 detail, 1 workdays, 2 meeting duration), assigned only
     * after getDisturbType returns, so view callbacks made during that call still see 0.
     */
    private int disturbType; //免无扰的具体类型

    private void initPresenter() {
        presenter = new FocusPushDetailPresenter(this);
        disturbType = presenter.getDisturbType(getIntent());
    }

    private void applyWindowInsets() {
        // The status bar is transparent, so the close button and the title bar each get a top
        // margin equal to the system window top inset; the insets are returned as they came, not
        // consumed.
        ViewCompat.setOnApplyWindowInsetsListener(closeButton, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int top = insets.getSystemWindowInsetTop();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
                layoutParams.topMargin = top;
                return insets;
            }
        });
        ViewCompat.setOnApplyWindowInsetsListener(titleBar, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int top = insets.getSystemWindowInsetTop();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
                layoutParams.topMargin = top;
                return insets;
            }
        });
    }

    private void saveSelection() {
        // Only the workday page wires up a confirm button, so any other type does nothing here.
        if (disturbType == 1) {
            //保存"选择工作日"
            String days = adapter.getSelectedIndexes();
            // The selection goes out twice, once as the adapter returned it and once as
            // transformed by replaceTimeSegment; the presenter uploads the second and hands the
            // first back as the activity result.
            String timeStr = FocusPushUtils.replaceTimeSegment(false, days);
            presenter.saveWorkdays(days, timeStr);
        }
    }


    private void submitMeetingDuration(BaseConfigInfo info) {
        //保存"设置会议时长"
        presenter.saveMeetingDuration(info);
    }

    private void initViews(View root) {
        advancedSettingView = root.findViewById(R.id.ll_advanced_setting);
        detailView = root.findViewById(R.id.rl_detail);
        workdayList = root.findViewById(R.id.rv_select_workdays);
        closeTipText = root.findViewById(R.id.tv_focus_push_close_tip);
        openText = root.findViewById(R.id.tv_focus_push_open);
        openIcon = root.findViewById(R.id.iv_focus_push_open);
        exitButton = root.findViewById(R.id.tv_exit_focus_push);

        closeButton = root.findViewById(R.id.tv_close);
        closeButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        workdayList.setLayoutManager(manager);
        // Unregistered in onDestroy, so updateFocusPushState receives state events for the whole
        // life of the page.
        EventBus.getDefault().register(this);
        applyWindowInsets();
    }


    @Override
    public void setResult2(int resultCode, Intent data) {
        setResult(resultCode, data);
    }

    @Override
    public void onItemSelected(BaseConfigInfo info) {
        if (info != null) {
            // Every tap redraws the list. On the meeting page the tap itself saves; on the workday
            // page it only toggles the confirm button, which stays disabled while
            // getSelectedIndexes returns an empty string.
            adapter.notifyDataSetChanged();
            if (disturbType == 2) {
                submitMeetingDuration(info);
            } else if (disturbType == 1) {
                titleBar.getTopRightBtn().setEnabled(!TextUtils.isEmpty(adapter.getSelectedIndexes()));
            }
        }
    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    public void showCloseTip(boolean isInMeetingTime) {
        String timeStr2;
        // Both branches build the same tip from the remind time and differ only in the status text
        // and icon, meeting versus working.
        String format = SystemUtils.getString2(R.string.tip_focus_push_close);
        String tipText;
        if (isInMeetingTime) {
            timeStr2 = FocusPushUtils.getRemindTime();
            tipText = String.format(format, timeStr2);
            openText.setText(SystemUtils.getString2(R.string.focus_push_meeting));
            openIcon.setImageResource(R.drawable.message_meeting_big);
        } else {
            timeStr2 = FocusPushUtils.getRemindTime();
            tipText = String.format(format, timeStr2);
            openText.setText(SystemUtils.getString2(R.string.focus_push_working));
            openIcon.setImageResource(R.drawable.message_offwork_big);
        }
        SpannableString spString = new SpannableString(tipText);
        // The first occurrence of the time inside the formatted tip is enlarged to 16dp; e.g. a
        // time of length 5 starting at index 8 gets the span from 8 to 13.
        int start = tipText.indexOf(timeStr2);

        int spanFlag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        spString.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(this, 16.0F)), start, start + timeStr2.length(), spanFlag);
        closeTipText.setText(spString);
    }

    @Override
    public void showPage(int type) {
        // Any nonzero type shows the settings list; only type 0 shows the detail view and fills
        // its tip.
        if (type != 0) {
            advancedSettingView.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.GONE);
        } else {
            advancedSettingView.setVisibility(View.GONE);
            detailView.setVisibility(View.VISIBLE);
            presenter.refreshTips(); //刷新专注模式开启详情页
        }
    }

    /*切换到“选择工作日”或‘设置会议时长’页面*/
    @Override
    public void setTitleByType(int type) {
        // Only type 1 makes this activity the right-button listener, which is what lets onClick
        // reach saveSelection.
        if (type == 1) {
            //选择工作日页面
            titleBar.setTopTitle(R.string.title_select_workday);
            titleBar.setRightBtnText(R.string.confirm);
            titleBar.setTopRightClickListener(this);

        } else if (type == 2) {
            //设置会议时长页面
            titleBar.setTopTitle(R.string.meeting_duration);
        }
    }

    @Override
    public void showConfigList(List<BaseConfigInfo> configs, int type) {
        //创建选择工作日或设置会议时长页面的adapter并设置
        adapter = new AdvancedSettingAdapter(configs, this, type);
        workdayList.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        if (v == titleBar.getTopRightBtn()) {
            saveSelection();
        } else if (v == closeButton) {
            finish();
        } else if (v == exitButton) {
            presenter.cancelFocusPush();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = View.inflate(this, R.layout.act_no_disturb_detail, null);
        setContentView(root);
        StatusBarStyler styler = new StatusBarStyler();
        // A transparent status bar with dark icons lets content draw beneath it, which is why
        // applyWindowInsets pushes views down by the inset.
        styler.setStatusBarMode(1);
        styler.setStatusBarColor(Color.TRANSPARENT);
        styler.setDarkStatusBar(true);
        styler.applyStyle(getWindow());

        // initTitleBar runs first because initViews registers an inset listener on titleBar;
        // initViews must precede initPresenter because getDisturbType immediately calls showPage,
        // setTitleByType and showConfigList, which use the views found there.
        initTitleBar(this);
        initViews(root);
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFocusPushState(FocusPushStateEvent event) {
        // On the detail page a closed state leaves nothing to show; on either settings page an
        // opened state closes it; the other two combinations keep the page open.
        if (disturbType == 0 && !event.isOpen) {
            closeView();
        } else if (disturbType != 0 && event.isOpen) {
            closeView();
        }
    }
}

/*
 * Runs the check-in group management screen. It keeps one SignManager whose group-list and
 * group-update listeners both point back here. onReset finds the views, builds the adapter with
 * delete, edit and web-guide callbacks, and requests the first page. Later pages are requested
 * when the list stops scrolling at its last row, using the adapter count as the offset. isLoading
 * is set by loadGroups and cleared in onGroupListLoaded, which keeps page requests from
 * overlapping. onGroupUpdated handles the outcome of a delete. A separate full-screen setup tip
 * with a bobbing pointer can be shown and dismissed.
 */
package com.galvonex.checkin.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ToastUtils;

import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.checkin.SignManager;
import com.galvonex.checkin.activity.CheckinGroupAddActivity;
import com.galvonex.checkin.activity.CheckinGroupAddAndModifyActivity;
import com.galvonex.checkin.activity.CheckinGroupAdapter;
import com.galvonex.checkin.activity.CheckinGroupManageActivity;
import com.galvonex.checkin.activity.CheckinGroupManageFixedItemView;
import com.galvonex.checkin.activity.CheckinGroupManageShiftItemView;
import com.galvonex.checkin.activity.CheckinGroupSetupActivity;
import com.galvonex.checkin.domain.SignGroupInfo;

import java.lang.reflect.Method;
import java.util.List;

public class GroupManageController extends BaseFileFragment implements View.OnClickListener, SignManager.GroupListener, SignManager.GroupListListener {

    private CheckinGroupManageActivity activity;
    private LinearLayout emptyContainer;
    private CheckinGroupAdapter adapter;
    /**
     * Created in the constructor with this controller as both listeners, so list pages and delete
     * results both arrive in the callbacks at the end of this class.
     */
    private SignManager requester;

    private PopupWindow setupTipPopup;
    /**
     * The scroll listener reads this flag and will not request another page while it is true.
     */
    private boolean isLoading = false;

    public GroupManageController(CheckinGroupManageActivity activity) {
        this.activity = activity;

        requester = new SignManager();
        requester.setGroupListener(this);
        requester.setGroupListListener(this);
    }

    private TranslateAnimation createPointerAnimation() {
        // Moves only on the Y axis, from 8 px above to 6 px below the view's place. With infinite
        // reverse repeats, the pointer bounces up and down every 250 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, -8, 6);
        //设置循环播放
        animation.setRepeatCount(Animation.INFINITE);
        //动画重复的方式，反向播放
        animation.setRepeatMode(Animation.REVERSE);
        //动画播放的时间
        animation.setDuration(250);

        return animation;
    }

    /**
     * Only the confirm button deletes anything. The request goes to requester.deleteGroup, and its
     * result comes back through onGroupUpdated.
     */
    private void confirmDeleteGroup(final SignGroupInfo group) {
        String groupName = group.getSignGroupName();

        DialogUtils.DialogClickListener cancelListener = new DialogUtils.DialogClickListener() {
            @Override
            public void onButtonClick(View v) {
                // Cancel, do nothing
            }
        };

        DialogUtils.DialogClickListener okListener = new DialogUtils.DialogClickListener() {
            @Override
            public void onButtonClick(View v) {
                // call delete api
                requester.deleteGroup(group);
            }
        };

        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(
                activity,
                CursorUtils.getStringById(R.string.sign_delete_group),
                CursorUtils.getFormattedString(R.string.sign_delete_format, groupName),
                CursorUtils.getStringById(R.string.cancel),
                cancelListener,
                CursorUtils.getStringById(R.string.confirm),
                okListener,
                true,
                true);
    }

    /**
     * The offset is the number of groups already loaded, and the page size is fixed at 10. For
     * example, with 20 groups loaded, the next request is loadGroupPage(20, 10).
     */
    private void loadGroups(int offset) {
        isLoading = true;
        requester.loadGroupPage(offset, 10);
    }

    public void showSetupTip() {
        try {
            int contentId = R.layout.dialog_sign_group_setup_tip;
            View contentView = LayoutInflater.from(activity).inflate(contentId, null, false);

            contentView.findViewById(R.id.tv_sign_group_setup).setOnClickListener(this);
            contentView.findViewById(R.id.sign_group_set_dismiss).setOnClickListener(this);
            contentView.findViewById(R.id.im_pointer).startAnimation(createPointerAnimation());

            // Both sizes are -1, which is ViewGroup.LayoutParams.MATCH_PARENT, so the tip covers
            // the whole window.
            setupTipPopup = new PopupWindow(contentView, -1, -1);
            setupTipPopup.setFocusable(false);
            setupTipPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));

            // Calls setLayoutInScreenEnabled(true) through reflection. If the lookup or the call
            // throws, control jumps to the catch and showAtLocation below never runs, so the tip
            // stays hidden.
            Class classType = Class.forName("android.widget.PopupWindow");
            Method setLayoutInScreenMethod = classType.getMethod("setLayoutInScreenEnabled", new Class[]{boolean.class});
            setLayoutInScreenMethod.invoke(setupTipPopup, new Object[]{true});

            // Placed at the top-left corner with no offset. The title bar only supplies the window
            // token.
            setupTipPopup.showAtLocation(activity.getTitleBar(), Gravity.LEFT | Gravity.TOP, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissSetupTip() {
        // Does nothing if the tip was never created or is already closed.
        if (setupTipPopup != null && setupTipPopup.isShowing()) {
            setupTipPopup.dismiss();
        }
    }

    @Override
    public void onReset() {
        // The views must be looked up before loadGroups(0) at the end, because the result
        // callbacks use emptyContainer.
        emptyContainer = (LinearLayout) activity.findViewById(R.id.empty_container);
        emptyContainer.setVisibility(View.GONE);

        activity.findViewById(R.id.tv_add_sign_group).setOnClickListener(this);
        activity.findViewById(R.id.tv_add_sign_group_2).setOnClickListener(this);

        adapter = new CheckinGroupAdapter(activity,
                new CheckinGroupManageFixedItemView.FixedItemClickListener() {
            @Override
            public void onRemoveClick(SignGroupInfo group) {
                confirmDeleteGroup(group);
            }

            @Override
            public void onEditClick(SignGroupInfo group) {
                // Opens the add-or-modify screen in edit mode for this group, with request code
                // 100.
                CheckinGroupAddAndModifyActivity.startWithGroup(
                        activity, "fromEdit", group, 100);
            }
        }, new CheckinGroupManageShiftItemView.ShiftItemClickListener() {
            @Override
            public void onOpenInWebClick(SignGroupInfo group) {
                String url = ServerConfig.host + "/attendancelight/guidance/schedule-guidance.html";
                ActivityUtils.openNewsWebView(activity, url, "");
            }
        });

        final ListView listView = (ListView) activity.findViewById(R.id.group_list);
        // Adds an 8 dp spacer as a list header. Because of it, ListView positions are one higher
        // than adapter indices, which the bottom check in onScrollStateChanged relies on.
        View headerPadding = new View(activity);
        headerPadding.setLayoutParams(new AbsListView.LayoutParams(0,
                DensityUtils.dipToPx(activity, 8.0f)));
        headerPadding.setBackgroundColor(activity.getResources().getColor(R.color.bg1));

        listView.addHeaderView(headerPadding);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling comes to rest, not on every frame.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    return;
                }
                //列表带有一个头部视图，最后可见位置等于数据条数时即已滚动到底部
                if (!isLoading) {
                    int count = adapter.getCount();
                    // Example: with 10 groups the header is at position 0 and the last group at
                    // position 10, so a last visible position equal to the count of 10 means the
                    // bottom is showing. That triggers loadGroups(10).
                    if (!adapter.isEmpty() && lastVisiblePosition == (count)) {
                        loadGroups(count);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The value is updated only while a network is available, so scrolling offline
                // keeps the last value seen online.
                if (SessionConfig.isNetworkAvailable()) {
                    lastVisiblePosition = listView.getLastVisiblePosition();
                }
            }
        });

        // The first page starts at offset 0.
        loadGroups(0);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the two add buttons on the screen and the two buttons inside the
        // setup tip.
        switch (v.getId()) {
            case R.id.tv_add_sign_group:
            case R.id.tv_add_sign_group_2: {
                CheckinGroupAddActivity.start(activity);
                break;
            }
            case R.id.sign_group_set_dismiss: {
                dismissSetupTip();
                break;
            }
            case R.id.tv_sign_group_setup: {
                CheckinGroupSetupActivity.start(activity);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onGroupListLoaded(boolean success, List<SignGroupInfo> result) {
        // Cleared before any other check, including on failure, so scrolling to the bottom again
        // can retry.
        isLoading = false;

        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }

        // On failure nothing is added, but the empty view is still recomputed from the groups
        // already shown.
        if (success) {
            adapter.addItems(result);
        }

        if (adapter.isEmpty()) {
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGroupUpdated(boolean success, SignGroupInfo group) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }

        // In this class the update callback is used only for deletes, so both toasts use delete
        // wording.
        int strId = success ?
                R.string.sign_delete_group_success :
                R.string.sign_delete_group_failed;
        ToastUtils.showShortToastById(MelvenixApplication.getContext(), strId);

        if (success) {
            adapter.removeItem(group);

            // Removing the last group shows the empty container instead of refreshing the list.
            if (adapter.isEmpty()) {
                emptyContainer.setVisibility(View.VISIBLE);
            } else {
                emptyContainer.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }
    }
}

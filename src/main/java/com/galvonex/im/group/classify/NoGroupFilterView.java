/*
 * Manages the empty-state panel shown inside a NewMsgFragment's message layout when the selected
 * group filter has no data. The panel is inflated from a ViewStub the first time it is shown. Each
 * show then chooses the image, tip text and button for the current filter mode. The button's tag
 * decides what a click does: switch back to the default classify, or open the group picker. The
 * static syncGroups call sends chosen groups' ids to the server so they are assigned to the
 * current filter.
 */
package com.galvonex.im.group.classify;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.fragment.NewMsgFragment;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.GroupSelectListActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.domain.AppClassify;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.SetGroupClassifyRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class NoGroupFilterView {

    private ImageView filterImage;
    /* 当前视图all message or unread message 显示 的父视图 */
    private View mParent;

    private TextView mButton;
    private TextView tipsView;

    /**
     * Set by show and dismiss, and read back through isShown.
     */
    private boolean shown;

    /**
     * This is the fragment's messageLayout, read once at construction, and all lookups start from
     * it.
     */
    private View mView;
    private NewMsgFragment fragment;

    public NoGroupFilterView(@NonNull NewMsgFragment newMsgFragment) {
        this.fragment = newMsgFragment;
        mView = this.fragment.messageLayout;
    }

    /**
     * A null or empty list reports success at once and sends no request. Null entries and entries
     * with empty ids are skipped, so the request may carry fewer ids than the list has.
     */
    public static void syncGroups(List<Person> groups, final ResultCallback callback) {
        if (groups != null && groups.size() != 0) {
            List<String> groupIds = new ArrayList<>();
            for (Person chatGroup : groups) {
                if (chatGroup != null && !TextUtils.isEmpty(chatGroup.id)) {
                    groupIds.add(chatGroup.id);
                }
            }
            SetGroupClassifyRequest request = new SetGroupClassifyRequest(null);
            // The ids are assigned to whatever filter is selected at the moment of this call.
            request.setParam(groupIds, TeamSettings.getGroupFilterMode());
            RequestManager.getInstance().executeObservable(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<NetworkResponse2<AppClassify>>() {
                        @Override
                        public void accept(NetworkResponse2<AppClassify> response) throws Exception {
                            if (callback != null) {
                                // On failure, the message is the server error text when one is
                                // present, and null otherwise.
                                String message = response.getError() != null ? response.getError().getErrorMessage() : null;
                                callback.onResult(response.isSuccess(), message);
                            }
                        }
                    });
        } else {
            if (callback != null) {
                callback.onResult(true, null);
            }
        }
    }

    private void openGroupSelect() {

        // The result arrives in the hosting activity's onActivityResult under request code 998,
        // not in this class.
        Intent exportOrgIntent = new Intent(
                fragment.getActivity(),
                GroupSelectListActivity.class);
        // 加入用于可批量选人的标识
        exportOrgIntent.putExtra("filter_group_choose", true);
        exportOrgIntent.putExtra("intent_extra_extfriend", true);
        fragment.getActivity().startActivityForResult(exportOrgIntent, 998);

    }

    private void dismiss() {
        // 隐藏无数据时显示的空view
        if (mParent != null) {
            // Called before any show, this only clears the flag, because the panel does not exist
            // yet.
            mParent.setVisibility(View.GONE);
        }
        shown = false;
    }

    private void show() {
        // 展开空view
        ViewStub viewStub = (ViewStub) mView.findViewById(R.id.filter_no_data_stub);
        if (viewStub != null) {
            viewStub.inflate();
        }

        // Child views and the click listener are set up only once, on the first show.
        if (mParent == null) {
            mParent = mView.findViewById(R.id.filter_no_data_parent);
            mButton = (TextView) mView.findViewById(R.id.add_group_btn);
            tipsView = (TextView) mView.findViewById(R.id.filter_tips);
            filterImage = (ImageView) mView.findViewById(R.id.filter_img);

            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the same localized string that show stores below, so a click
                    // matches whichever mode the panel was last shown for.
                    String buttonTag = "";
                    if (v.getTag() != null)
                        buttonTag = (String) v.getTag();

                    if (TextUtils.equals(buttonTag, CursorUtils.getStringById(R.string.retrun_all_group_filter))) {// 恢复分类
                        if (fragment != null && fragment.groupClassifyManager != null) {
                            fragment.groupClassifyManager.switchToDefaultClassify();
                        }
                    } else if (TextUtils.equals(buttonTag, CursorUtils.getStringById(R.string.add_group))) {// 添加群组
                        openGroupSelect();

                    }
                }
            });
        }

        // 未获取到数据时，重置默认背景
        filterImage.setBackgroundResource(R.drawable.group_tip_nogroup);

        // Mode "1" offers a return-to-all button, and mode "2" hides the button. Every other mode,
        // including "0", "3" and custom ids, offers to add groups.
        if (TextUtils.equals(TeamSettings.getGroupFilterMode(), "1")) { // 当前有未读消息分类，群组已及时处理
            mButton.setVisibility(View.VISIBLE);
            mButton.setTag(CursorUtils.getStringById(R.string.retrun_all_group_filter));
            mButton.setText(R.string.retrun_all_group_filter);
            tipsView.setText(R.string.has_deal_with_all_msg);
            filterImage.setBackgroundResource(R.drawable.app_img_noapp);
        } else if (TextUtils.equals(TeamSettings.getGroupFilterMode(), "2")) { // 当前为重要分组分类，重要分组没有数据
            mButton.setVisibility(View.GONE);
            tipsView.setText(R.string.no_important_group);
        } else {
            // 有未读消息、重要分组之外的分组，分组内没数据，可能属于新分组，提示去添加分组
            mButton.setVisibility(View.VISIBLE);
            mButton.setTag(CursorUtils.getStringById(R.string.add_group));
            mButton.setText(R.string.add_group);
            tipsView.setText(R.string.no_data_filter_tips);
        }

        mParent.setVisibility(View.VISIBLE);

        shown = true;

    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Each true call runs show again, so the texts are refreshed even if the panel is already
     * visible.
     */
    public void setShown(boolean shown) {
        if (shown) {
            show();
        } else {
            dismiss();
        }
    }

    public interface ResultCallback {
        void onResult(boolean success, String msg);
    }

}

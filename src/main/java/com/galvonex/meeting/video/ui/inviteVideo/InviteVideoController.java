/*
 * Drives the invite picker. onReset binds the views and fills the list with candidates from
 * SelectedPersonStore that are online (status 1) and not already on video, then clears the store.
 * Each tap toggles that row's position in selectedIndexes and adds or removes a matching avatar in
 * the selected strip. The adapter can query remainSize for the free slots. The confirm button puts
 * the chosen members back into the store and finishes with RESULT_OK.
 */
package com.galvonex.meeting.video.ui.inviteVideo;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.CheckableMemberItem;
import com.melvenix.android.ui.filemodel.MemberItem;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.holder.BaseHolder;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.meeting.common.member.MeetingMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员选择页面
 */
public class InviteVideoController extends BaseFileFragment implements View.OnClickListener {

    private int maxVideoCount;
    private List<String> onlineAccounts;
    private List<BaseItem> personItems;
    private FileItemAdapter personAdapter;
    private InviteVideoActivity activity;
    private RecyclerView personRecyclerView;
    private LinearLayout.LayoutParams itemLayoutParams;

    public InviteVideoController(InviteVideoActivity activity) {
        super();
        this.activity = activity;
        personItems = new ArrayList<>();
        personAdapter = new FileItemAdapter(this.activity, selectionListener);
        personAdapter.setItems(personItems);
        // Falls back to 3 slots when the caller passed no videoSize.
        maxVideoCount = this.activity.getIntent().getIntExtra("videoSize", 3);
        onlineAccounts = this.activity.getIntent().getStringArrayListExtra("videoOnList");
        // Replacing null with an empty list lets the contains check in onReset run without a null
        // guard.
        if (onlineAccounts == null) {
            onlineAccounts = new ArrayList<>();
        }
        // One LayoutParams object is shared by every avatar: a 30dp square with a 12dp gap on the
        // right.
        itemLayoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dipToPx(MelvenixApplication.getContext(), 30),
                DensityUtils.dipToPx(MelvenixApplication.getContext(), 30));
        itemLayoutParams.leftMargin = 0;
        itemLayoutParams.rightMargin = DensityUtils.dipToPx(MelvenixApplication.getContext(), 12);
    }

    /**
     * Holds positions in personItems in tap order. Entry i always matches child i of
     * selectedContainer, which is what lets removeViewAt(idx) drop the right avatar.
     */
    private ArrayList<Integer> selectedIndexes = new ArrayList<>();
    private BaseHolder.OnFileItemClickListener selectionListener = new BaseHolder.OnFileItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Example: with [4, 1] selected, tapping row 1 finds idx 1 and removes the second
            // entry and the second avatar; tapping row 2 appends it, giving [4, 1, 2].
            int idx = selectedIndexes.indexOf(position);
            if (idx >= 0) { // 已选中->去掉
                // idx is an int, so this removes by list position, not by the Integer value.
                selectedIndexes.remove(idx);
                selectedContainer.removeViewAt(idx);
            } else { //从未选中->选中
                selectedIndexes.add(position);
                // The cast assumes every row was added as a CheckableMemberItem, as onReset does.
                View comp = createPersonImageView((CheckableMemberItem) personItems.get(position));
                selectedContainer.addView(comp);
            }
            // The confirm button is shown only while at least one person is selected.
            confirmButton.setVisibility(selectedIndexes.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public Object getParameter(String name) {
            // With videoSize 3 and two people selected, this returns 1. Any other parameter name
            // returns 0.
            if ("remainSize".equals(name)) {
                return maxVideoCount - selectedIndexes.size();
            }
            return 0;
        }
    };

    private View createPersonImageView(CheckableMemberItem item) {
        ImageView iv = new ImageView(activity);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setLayoutParams(itemLayoutParams);
        String url = ImageLoader.appendSpec(item.getMember().personDetail.photoUrl, 180);
        ImageLoader.loadDefaultImage(MelvenixApplication.getContext(), url, iv);
        return iv;
    }

    private LinearLayout selectedContainer;

    @Override
    public void onReset() {
        // selectedContainer and confirmButton are assigned here, so onReset must run before any
        // tap or confirm.
        selectedContainer = (LinearLayout) activity.findViewById(R.id.invite_select_container);

        TextView tipsTV = (TextView) activity.findViewById(R.id.invite_size_tip_tv);
        String tips = SystemUtils.getFormattedString(R.string.live_can_invite_video_xx, maxVideoCount);
        tipsTV.setText(tips);

        confirmButton = (TextView) activity.findViewById(R.id.invite_btn_sure);
        confirmButton.setOnClickListener(this);
        // Hidden until the first selection.
        confirmButton.setVisibility(View.INVISIBLE); // 取决于选择个数

        personRecyclerView = (RecyclerView) activity.findViewById(R.id.person_rv);
        personRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        personRecyclerView.setAdapter(personAdapter);

        try {
            // The cast is unchecked. If an item is not a MemberItem, the exception is caught
            // below, the list keeps the rows added so far, and the store is not cleared.
            Object obj = SelectedPersonStore.getInstance().getObject();
            List<BaseItem> persons = (List<BaseItem>) obj;
            if (persons != null && !persons.isEmpty()) {
                for (BaseItem itr : persons) {
                    MeetingMember memb = ((MemberItem) itr).getMember();
                    // Skips every member whose status is not 1.
                    if (memb.status != 1) { // 仅在线
                        continue;
                    }
                    // Accounts already on video are left out, so they cannot be invited twice.
                    if (onlineAccounts.contains(memb.account)) { // 在上麦列表不显示
                        continue;
                    }
                    personItems.add(new CheckableMemberItem(((MemberItem) itr).getMember()));
                }
                personAdapter.notifyDataSetChanged();
            }
            // The store is emptied here and reused by onClick to carry the result back.
            SelectedPersonStore.getInstance().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TextView confirmButton;

    @Override
    public void onClick(View v) {
        // The result list follows tap order, not list order.
        List<MeetingMember> members = new ArrayList<>();
        for (Integer idx : selectedIndexes) {
            members.add(((CheckableMemberItem) personItems.get(idx)).getMember());
        }
        // The result Intent carries no data; the caller must read the members from the store after
        // RESULT_OK.
        SelectedPersonStore.getInstance().setObject(members);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}

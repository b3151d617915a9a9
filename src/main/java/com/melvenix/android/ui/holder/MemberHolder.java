/*
 * Binds a meeting member from a CheckableMemberItem to a common list row with name,
 * external-contact icon, avatar and a left check mark, and toggles that check on click. Checking
 * is limited by a remainSize value the listener supplies through getParameter, while unchecking
 * always goes through. Either change is reported with the last bound position.
 */
package com.melvenix.android.ui.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.CheckableMemberItem;
import com.galvonex.meeting.common.member.MeetingMember;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

import java.util.List;

public class MemberHolder extends BaseHolder implements View.OnClickListener {

    private CommonListItem listItem;
    private CommonListItemView infoHolder;
    private View divider;

    private CheckableMemberItem memberItem;
    private int mPos;
    private OnFileItemClickListener listener;

    public MemberHolder(Activity activity, ViewGroup parent, OnFileItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_member_item, parent, false));
        this.listener = listener;
    }

    @Override
    public void bindViews(View view) {
        listItem = (CommonListItem) view.findViewById(R.id.common_list_item);
        infoHolder = listItem.getContactInfoHolder();
        divider = view.findViewById(R.id.iv_listview_divider);

        // Hidden once at creation; bindData never shows it, so rows stay single-line.
        infoHolder.getSecondLineText().setVisibility(View.GONE);
    }

    /**
     * Null-safe for layouts without a divider view. bindData resets it to visible, so a caller
     * hiding it must do so after binding.
     */
    public void setDividerVisible(boolean visible) {
        if (divider != null) {
            divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void bindData(List<BaseItem> list, int pos) {
        // Reset on every bind, before the type check, so recycled rows start with no right arrow
        // and a visible divider.
        infoHolder.setRightArrowVisibility(View.GONE);
        setDividerVisible(true);

        BaseItem item = list.get(pos);
        if (item instanceof CheckableMemberItem) {
            mPos = pos;
            memberItem = (CheckableMemberItem) item;

            MeetingMember member = memberItem.getMember();
            infoHolder.setFirstLineTextSafe(member.personDetail.name);
            infoHolder.setOutsideFriendsIconVisibility(member.personDetail.isExtPerson() ? View.VISIBLE : View.GONE);

            String photoUrl = ImageLoader.appendSpec(member.personDetail.photoUrl, 180);
            ImageLoader.loadDefaultImage(MelvenixApplication.getContext(), photoUrl, infoHolder.getAvatar());

            infoHolder.setLeftCheckVisibility(View.VISIBLE);
            infoHolder.setLeftCheckImageRes(memberItem.isChecked() ? R.drawable.common_select_check : R.drawable.common_select_uncheck);

            listItem.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener the click does nothing, not even a toggle.
        if (listener != null) {
            if (memberItem.isChecked()) {
                memberItem.setChecked(false);
                infoHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck);
                listener.onItemClick(v, mPos);
            } else if ((int) listener.getParameter("remainSize") > 0) {
                memberItem.setChecked(true);
                infoHolder.setLeftCheckImageRes(R.drawable.common_select_check);
                listener.onItemClick(v, mPos);
            }
        }
    }
}

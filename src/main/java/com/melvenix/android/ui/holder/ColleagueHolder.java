/*
 * Shows one colleague row in a list. bindViews looks up the shared list-item widget and its
 * divider. bindData fills the row from the PersonItem at the given position with the name, the job
 * title or a fallback string, an external-contact icon and an avatar. Items of any other type
 * leave the row's text as an earlier bind set it.
 */
package com.melvenix.android.ui.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.PersonItem;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

import java.util.List;

public class ColleagueHolder extends BaseHolder {

    public ColleagueHolder(Activity act, ViewGroup parent, OnFileItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.common_member_item, parent, false));
    }

    private CommonListItem listItem;
    private CommonListItemView contactInfoHolder;
    private View dividerView;

    @Override
    public void bindViews(View itemView) {
        listItem = itemView.findViewById(R.id.common_list_item);
        contactInfoHolder = listItem.getContactInfoHolder();
        dividerView = itemView.findViewById(R.id.iv_listview_divider);
    }

    @Override
    public void bindData(List<BaseItem> dataList, int position) {
        // The arrow and divider are set before the type check, so they apply even when the item is
        // not a PersonItem.
        contactInfoHolder.setRightArrowVisibility(View.GONE);
        // show separate line.
        setDividerVisible(true, false);
        final BaseItem item = dataList.get(position);
        if (item instanceof PersonItem) {
            Person person = ((PersonItem) item).getPerson();
            contactInfoHolder.setFirstLineTextSafe(person.name);
            // TextUtils.isEmpty treats null and "" alike, so both show the localized placeholder
            // rather than a blank second line.
            String title = TextUtils.isEmpty(person.jobTitle) ? SystemUtils.getString2(R.string.colleague_jobtitle_undefine) : person.jobTitle;
            contactInfoHolder.setSecondLineTextSafe(title);
            // The outside-friends icon is shown only for external people and hidden otherwise, so
            // a recycled row never keeps a stale icon.
            int visibility = person.isExtPerson() ? View.VISIBLE : View.GONE;
            contactInfoHolder.setOutsideFriendsIconVisibility(visibility);

            // ImageLoader.appendSpec adds a spec of 180 to the photo URL before the image is
            // loaded into the avatar view.
            final String photoUrl = ImageLoader.appendSpec(person.photoUrl, 180);
            ImageLoader.loadDefaultImage(MelvenixApplication.getContext(), photoUrl, contactInfoHolder.getAvatar());
        }
    }

    /**
     * Only toggles visibility and leaves the margin alone. When the layout has no divider view,
     * the call does nothing.
     */
    public void setDividerVisible(boolean visible, boolean showEdge) {
        if (dividerView != null) {
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}

/*
 * Binds person rows in an org member list from PersonItem data, using a shared list-item view with
 * avatar, name, job line, badges and a left check mark. bindContact resets most visual properties
 * on each call, because holders are recycled. It then branches on whether a Person is present. The
 * check icon follows the item's SelectState, and a tap anywhere on the row reports the item to
 * SelectListener.
 */
package com.galvonex.contact.navorg.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.navorg.model.PersonItem;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

/**
 * 类声明：组织下人员列表的 adapter
 */
public class NavContactAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {

    private Context mContext;

    /**
     * Read at tap time; onContactSelected is called without a null check, so this must be set
     * before any row can be tapped.
     */
    private SelectListener listener;

    public NavContactAdapter(Context context) {
        this.mContext = context;
    }


    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {
        bindContact((ContactHolder) viewHolder, (PersonItem) item);
    }

    protected void bindContact(@NonNull ContactHolder holder, @NonNull final PersonItem contact) {
        holder.listItem.setVisibility(View.VISIBLE);
        holder.contactInfo.setAvatarVisibility(View.VISIBLE);
        // The font dimension is read as a pixel size, so it is passed with COMPLEX_UNIT_PX and not
        // scaled a second time as sp.
        holder.contactInfo.setFirstLineTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimensionPixelSize(R.dimen.common_font_fs2));
        // The right button is always hidden.
        holder.contactInfo.setRightButtonVisibility(View.GONE);

        Person pp = contact.getPersonDetail();
        OrgInfo orgInfo = contact.getOrgInfo();
        if (pp != null) {
            holder.contactInfo.setRightArrowVisibility(View.VISIBLE);
            holder.contactInfo.updateBadge(holder.contactInfo.badgeView, pp,
                    (int) mContext.getResources().getDimension(R.dimen.dimen_36));
            holder.contactInfo.setFirstLineTextSafe(pp.name);
            String photoUrl = ImageLoader.getPhotoUrl(pp);
            // Only a manager flag of exactly 1 marks an admin; any other value hides the admin
            // mask.
            boolean isAdmin = pp.manager == 1;
            holder.contactInfo.setAdminMaskVisible(isAdmin);
            if (orgInfo != null) {
                holder.contactInfo.setPartTimeMaskVisible(orgInfo.isParttimeJob());
                // The job text decides the second line. A non-empty job is shown as is. An empty
                // job shows a placeholder string only when the person has a name, and otherwise
                // the line is hidden. For example, a name with no job shows the placeholder, while
                // no name and no job hides the line.
                if (TextUtils.isEmpty(orgInfo.job)) {
                    holder.contactInfo.setSecondLayoutVisibility(View.VISIBLE);
                    if (!StringUtils2.isEmpty(pp.name)) {
                        holder.contactInfo.setSecondLineTextSafe(mContext.getResources().getString(R.string.navorg_list_undefing));
                    } else {
                        holder.contactInfo.setSecondLayoutVisibility(View.GONE);
                    }

                } else {
                    holder.contactInfo.setSecondLayoutVisibility(View.VISIBLE);
                    holder.contactInfo.setSecondLineTextSafe(orgInfo.job);
                }
            }
            holder.contactInfo.loadAvatarWithName(photoUrl, pp.workStatus);
        } else {
            // With no Person, the row is blanked: no second line, an empty name, no masks and a
            // null avatar URL, while the right arrow still shows.
            holder.contactInfo.setRightArrowVisibility(View.VISIBLE);
            holder.contactInfo.showLeaveBadge(holder.contactInfo.badgeView, false,
                    (int) mContext.getResources().getDimension(R.dimen.app_main_item_head_height));
            holder.contactInfo.setSecondLayoutVisibility(View.GONE);
            holder.contactInfo.setFirstLineTextSafe("");
            holder.contactInfo.setAdminMaskVisible(false);
            holder.contactInfo.setPartTimeMaskVisible(false);
            holder.contactInfo.loadAvatarWithName(null, "");
        }
        // The check is made visible first and only hidden for GONE, so each state sets the
        // visibility explicitly on a recycled row.
        holder.contactInfo.setLeftCheckVisibility(View.VISIBLE);
        // Switching needs a non-null state; PersonItem starts at GONE, so a new item hides the
        // check.
        switch (contact.getCheckState()) {
            case SELECT:
                holder.contactInfo.setLeftCheckImageRes(R.drawable.common_select_check);
                break;
            case UN_SELECT:
                holder.contactInfo.setLeftCheckImageRes(R.drawable.common_select_uncheck);
                break;
            case DISABLE:
                holder.contactInfo.setLeftCheckImageRes(R.drawable.common_btn_check_disable);
                break;
            case GONE:
                holder.contactInfo.setLeftCheckVisibility(View.GONE);
                break;
            default:
                holder.contactInfo.setLeftCheckVisibility(View.GONE);
                break;

        }


        // Visibility is set on both branches, because the holder constructor sets VISIBLE only
        // once.
        if (contact.isShowDivider()) {
            holder.dividerLine.setVisibility(View.VISIBLE);
        } else {
            holder.dividerLine.setVisibility(View.GONE);
        }

        // The listener captures the item bound now, so a recycled row always reports its newest
        // item.
        holder.listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContactSelected(contact);
            }
        });
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createContactHolder(inflater, parent);
    }

    @NonNull
    protected ContactHolder createContactHolder(@NonNull LayoutInflater inflater,
                                                @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.v8_nav_org_normal_list_item, parent, false);
        return new ContactHolder(view);
    }

    public class ContactHolder extends RecyclerView.ViewHolder {

        private CommonListItem listItem;
        private CommonListItemView contactInfo;
        private View dividerLine;

        public ContactHolder(View view) {
            super(view);
            listItem = view.findViewById(R.id.common_list_item);
            // contactInfo comes from the list item instead of a lookup by id, so common_list_item
            // in the layout must be a CommonListItem.
            contactInfo = listItem.getContactInfoHolder();
            dividerLine = view.findViewById(R.id.common_item_withavatar_diverline);
            dividerLine.setVisibility(View.VISIBLE);
        }
    }

    public interface SelectListener {
        /**
         * @param contact 回调选择数据
         */
        void onContactSelected(PersonItem contact);
    }
}

package com.melvenix.android.ui.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.NavItem;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.SharedCacheUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.language.LanguageManager;
import com.galvonex.logsdk.LogSdk2;
import com.galvonex.ui.view.QBadgeViewExt;

import java.util.List;

import rorbin.badgeview.Badge;

/**
 * Bottom navigation menu. It tracks the selected and hidden positions, shows unread badges, plays
 * a scale animation on switching, and persists the item list under "GridMenuItem.sortlist".
 */
public class FooterMenuAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context ctx;

    private List<NavItem> menuItems;

    /**
     * -1 means no position is hidden.
     */
    private int hiddenPosition = -1;
    /**
     * -1 means unset. -2 means the first item becomes selected when position 0 is next drawn.
     */
    private int selectedPosition = -1;
    private boolean menuEnabled = true;
    private OnFooterMenuListener listener = null;

    private View appIconView;
    private View fellowIconView;
    private View messageIconView;
    private int lastSelectedRid;

    public FooterMenuAdapter(Context mContext, List<NavItem> items) {
        ctx = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.menuItems = items;
    }

    /**
     * Without an explicit position, it falls back to the first item flagged itemSelected, then to
     * 0. Example: selectedPosition -1 with item 2 flagged returns 2.
     */
    public int getSelectedPosition() {
        if (selectedPosition != -1 && selectedPosition != -2) {
            return selectedPosition;
        }

        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).itemSelected) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Null whenever the menu is disabled.
     */
    public List<NavItem> getSortedMenus() {

        if (!menuEnabled) {
            return null;
        }

        return (List) SharedCacheUtils.getObject(ctx, "GridMenuItem.sortlist");
    }

    /**
     * Skipped when the menu is disabled or has no items. The write runs through
     * RequestManager.runAsync, and success and failure are both ignored.
     */
    public void saveSortOrder() {
        if (!menuEnabled) {
            return;
        }

        if (menuItems == null || menuItems.size() <= 0) {
            return;
        }
        RequestManager.request(null, new RequestManager.RequestCallback<List<NavItem>>() {

            @Override
            public void run(List<NavItem> data) throws AbsException {
                SharedCacheUtils.saveObject(ctx, "GridMenuItem.sortlist", menuItems);
            }

            @Override
            public void success(List<NavItem> data) {

            }

            @Override
            public void fail(List<NavItem> data, AbsException e) {

            }
        });
    }

    /**
     * Only the item at position changes. An out-of-range position changes nothing but still clears
     * the hidden position and redraws.
     */
    public void updateUnreadCount(int position, long unReadCount, int unReadType) {
        for (int i = 0; i < getCount(); i++) {
            NavItem item = (NavItem) getItem(i);

            if (position == i) {
                item.unReadCount = unReadCount;
                item.unReadType = unReadType;
            }
        }
        setHiddenPosition(-1);
    }

    public void setListener(OnFooterMenuListener listener) {
        this.listener = listener;
    }

    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
    }

    /**
     * An unknown resource id returns 0, which looks the same as a match at index 0.
     */
    public int indexOfRes(int itemStrRid) {
        for (int i = 0; i < menuItems.size(); i++) {
            if (itemStrRid == menuItems.get(i).itemStrRid) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Exactly one item ends up flagged, or none if selectPos is out of range. The flags are stored
     * inside the items, so saveSortOrder persists the selection along with the order.
     */
    public void setSelectedPosition(int selectPos) {
        selectedPosition = selectPos;
        for (int i = 0; i < getCount(); i++) {
            NavItem item = (NavItem) getItem(i);
            item.itemSelected = (selectPos == i);
        }

        setHiddenPosition(-1);
        saveSortOrder();
    }

    /**
     * Every call redraws the whole menu.
     */
    public void setHiddenPosition(int pos) {
        hiddenPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return menuItems.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public View getView(final int position, View paramView, ViewGroup paramViewGroup) {
        final NavItem item = menuItems.get(position);

        FooterViewHolder holder;

        if (paramView == null) {
            paramView = mInflater.inflate(R.layout.act_footer_menu_item, null);

            holder = new FooterViewHolder();
            holder.titleView = (TextView) paramView.findViewById(R.id.footer_menu_item_text);
            holder.iconView = (ImageView) paramView.findViewById(R.id.footer_menu_item_icon);
            holder.bigIconView = (ImageView) paramView.findViewById(R.id.footer_menu_item_icon_big);
            paramView.setTag(holder);
        } else {
            holder = (FooterViewHolder) paramView.getTag();
        }

        // The -2 marker is resolved here, on the first draw of position 0.
        if (selectedPosition == -2 && position == 0) {
            selectedPosition = 0;
            item.itemSelected = true;
        }

        // Remembers the icon view last bound for the app, message and fellow items. The click
        // animations scale these views.
        if (item.itemStrRid == R.string.footer_menu_app) {
            appIconView = holder.bigIconView;
        } else if (item.itemStrRid == R.string.footer_menu_message) {
            messageIconView = holder.iconView;
        } else if (item.itemStrRid == R.string.footer_menu_fellow) {
            fellowIconView = holder.iconView;
        }

        // A selected app item shows only the big icon, with no title.
        if ((item.itemStrRid == R.string.footer_menu_app) && item.itemSelected) {
            holder.titleView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.bigIconView.setVisibility(View.VISIBLE);
            holder.bigIconView.setImageResource(item.iconDownRid);

        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.bigIconView.setVisibility(View.GONE);
            holder.iconView.setImageResource(item.itemSelected ? item.iconDownRid : item.iconNormalRid);
            holder.titleView.setTextColor(item.itemSelected ? ctx.getResources().getColor(R.color.fc5) : ctx
                    .getResources().getColor(R.color.fc2));
            String itemStr = item.itemStr;
            // This label is replaced by R.string.cloud_hub when a locale tag is set and the locale
            // is not Chinese.
            if (itemStr.equals("云之家") && LanguageManager.getLocaleTag() != null && !LanguageManager.isChinese()) {
                itemStr = CursorUtils.getStringById(R.string.cloud_hub);

            }
            holder.titleView.setText(itemStr);
        }

        View detailsView = paramView.findViewById(R.id.footer_menu_item_ll_details);
        // The badge is created once per details view and stored in its tag, so recycled views
        // reuse it.
        Badge badgeView = (Badge) detailsView.getTag();
        if (badgeView == null) {
            badgeView =
                    new QBadgeViewExt(ctx).bindTarget(detailsView).setBadgeBackgroundColor(ctx.getResources().getColor(R.color.fc12))
                            .setBadgePadding(8, true)
                            .setBadgeGravity(Gravity.END | Gravity.TOP).setShowShadow(false);

            detailsView.setTag(badgeView);
        }

        LogSdk2.w("asos", item.itemStr + " >> unReadCount = " + item.unReadCount);
        // Only the message item passes its real count. Counts above 99 pass a fixed text instead,
        // and other items pass -1 whenever they have unread items.
        if (item.itemStrRid == R.string.footer_menu_message) {
            if (item.unReadCount > 99) {
                badgeView.setBadgeText("...");
            } else if (item.unReadCount > 0) {
                badgeView.setBadgeNumber((int) item.unReadCount);
            } else {
                badgeView.hide(false);
            }
        } else {
            if (item.unReadCount > 0) {
                badgeView.setBadgeNumber(-1);
            } else {
                badgeView.hide(false);
            }
        }

        // The hidden item keeps its space in the row.
        if (position == hiddenPosition) {
            paramView.setVisibility(View.INVISIBLE);
        }

        // With no listener set, no click or long-click handlers are attached.
        if (listener != null) {
            paramView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks within a 300 ms window are counted together. One click selects the
                    // item, and more clicks report a reselect.
                    OsInfo.countClicks(v, 300, new OsInfo.ClickListener() {
                        @Override
                        public void onClickCounted(View v, int clickCount) {

                        }

                        @Override
                        public void onClickSequenceEnd(View v, int clickCount) {
                            if (clickCount == 1) {
                                listener.onItemSelected(position);
                                // The item only animates when switching to it from another item.
                                // The app icon scales from 0.611 over 200 ms; the fellow and
                                // message icons scale from 0.8 over 150 ms.
                                if ((item.itemStrRid == R.string.footer_menu_app) && (lastSelectedRid != R.string.footer_menu_app)) {
                                    ObjectAnimator animator = ObjectAnimator.ofFloat(appIconView, "scaleY", 0.611f, 1f);
                                    animator.setDuration(200);
                                    animator.start();
                                    ObjectAnimator animatorX = ObjectAnimator.ofFloat(appIconView, "scaleX", 0.611f, 1f);
                                    animatorX.setDuration(200);
                                    animatorX.start();
                                } else if ((item.itemStrRid == R.string.footer_menu_fellow) && (lastSelectedRid != R.string.footer_menu_fellow)) {
                                    ObjectAnimator animator = ObjectAnimator.ofFloat(fellowIconView, "scaleY", 0.8f, 1f);
                                    animator.setDuration(150);
                                    animator.start();
                                    ObjectAnimator animatorX = ObjectAnimator.ofFloat(fellowIconView, "scaleX", 0.8f, 1f);
                                    animatorX.setDuration(150);
                                    animatorX.start();
                                } else if ((item.itemStrRid == R.string.footer_menu_message) && (lastSelectedRid != R.string.footer_menu_message)) {
                                    ObjectAnimator animator = ObjectAnimator.ofFloat(messageIconView, "scaleY", 0.8f, 1f);
                                    animator.setDuration(150);
                                    animator.start();
                                    ObjectAnimator animatorX = ObjectAnimator.ofFloat(messageIconView, "scaleX", 0.8f, 1f);
                                    animatorX.setDuration(150);
                                    animatorX.start();
                                }
                            } else {
                                listener.onItemReselected(position);
                            }
                            // Updated after every click sequence, including reselects.
                            lastSelectedRid = item.itemStrRid;
                        }
                    });
                }
            });

            paramView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no click follows it.
                    listener.onItemLongClicked(position);
                    return true;
                }
            });
        }

        return paramView;
    }

    static class FooterViewHolder {
        TextView titleView;
        ImageView iconView;
        ImageView bigIconView;
    }

    public interface OnFooterMenuListener {
        void onItemSelected(int position);

        void onItemReselected(int position);

        void onItemLongClicked(int position);
    }

}

/*
 * Builds one list-row widget whose layout and view holder are chosen from an XML attribute. The
 * constructor first reads that attribute into itemType. Then initView inflates the matching layout
 * into this RelativeLayout, creates the holder for it, and hands the holder the same attribute
 * set. Callers reach the row's views through typed getters, which return null when the holder is
 * of another kind.
 */
package com.galvonex.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;

public class CommonListItem extends RelativeLayout {

    private Context mContext;
    /**
     * Stays CONTACT when the view is built without attributes or with an unknown value.
     */
    private ItemType itemType = ItemType.CONTACT;
    /**
     * Set once by initView. Each of the five item types yields a holder, so this is not null after
     * construction.
     */
    private ListItemHolder holder;
    /**
     * Kept so the holder can read its own attributes. It is null when the view is created from
     * code.
     */
    private AttributeSet attributes;

    public enum ItemType {
        CONTACT,
        GROUP,
        SINGLE,
        APP_CENTER,
        TITLE,
    }

    public CommonListItem(Context paramContext) {
        this(paramContext, null);
    }

    public CommonListItem(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.mContext = paramContext;
        initialize(paramAttributeSet);
    }

    /**
     * Order matters: initView picks the layout from itemType, so the attributes must be read
     * first.
     */
    private void initialize(AttributeSet paramAttributeSet) {
        readAttributes(paramAttributeSet);
        initView();
    }

    private void readAttributes(AttributeSet paramAttributeSet) {
        if (paramAttributeSet != null) {
            TypedArray localTypedArray = mContext.obtainStyledAttributes(paramAttributeSet, R.styleable.CommonListItem);
            if (localTypedArray != null) {
                // The integer order differs from the enum order. A value of 1 means SINGLE and 2
                // means GROUP, while the enum lists GROUP before SINGLE. Any value outside 0 to 4
                // falls back to CONTACT.
                switch (localTypedArray.getInt(0, 0)) {
                    case 0:
                        this.itemType = ItemType.CONTACT;
                        break;
                    case 1:
                        this.itemType = ItemType.SINGLE;
                        break;
                    case 2:
                        this.itemType = ItemType.GROUP;
                        break;
                    case 3:
                        this.itemType = ItemType.APP_CENTER;
                        break;
                    case 4:
                        itemType = ItemType.TITLE;
                        break;
                    default:
                        this.itemType = ItemType.CONTACT;
                }
                // Recycled once the single value has been copied out, as TypedArray requires.
                localTypedArray.recycle();
            }
            this.attributes = paramAttributeSet;

        }
    }

    private void initView() {
        View localView = null;
        if (this.itemType == ItemType.CONTACT) {
            // With this view as root, inflate attaches the layout to it and returns this view, so
            // each holder looks its ids up across the whole row.
            localView = LayoutInflater.from(mContext).inflate(
                    com.hqy.yzj.R.layout.v8_contact_list_item, this);
            this.holder = new CommonListItemView(mContext, localView);
        } else if (itemType == ItemType.SINGLE) {
            localView = LayoutInflater.from(mContext).inflate(
                    com.hqy.yzj.R.layout.v8_single_list_item, this);
            this.holder = new CommonListItemView2(mContext, localView);
        } else if (this.itemType == ItemType.GROUP) {
            localView = LayoutInflater.from(mContext).inflate(
                    com.hqy.yzj.R.layout.v8_group_list_item, this);
            this.holder = new GroupListItemView(mContext, localView);
        } else if (itemType == ItemType.APP_CENTER) {
            localView = LayoutInflater.from(mContext).inflate(
                    com.hqy.yzj.R.layout.v8_app_center_list_item, this);
            this.holder = new AppCenterHolder(mContext, localView);
        } else if (itemType == ItemType.TITLE) {
            localView = LayoutInflater.from(mContext).inflate(
                    com.hqy.yzj.R.layout.v8_small_title_item, this);
            this.holder = new IndexListItemView(mContext, localView);
        }
        // Passes the saved set, or null when the view was built without one.
        this.holder.readAttributes(attributes);
    }

    public AppCenterHolder getAppCenterHolder() {
        // For example, with the attribute value 3 the holder is an AppCenterHolder and this
        // returns it. With any other value it returns null.
        return holder instanceof AppCenterHolder ? (AppCenterHolder) holder : null;
    }

    public CommonListItemView getContactInfoHolder() {
        return holder instanceof CommonListItemView ? (CommonListItemView) holder : null;
    }

    public GroupListItemView getGroupHolder() {
        return holder instanceof GroupListItemView ? (GroupListItemView) holder : null;
    }

    public ListItemHolder getHolder() {
        return holder;
    }

    public CommonListItemView2 getSingleHolder() {
        return holder instanceof CommonListItemView2 ? (CommonListItemView2) holder : null;
    }

    public IndexListItemView getSmallTitleHolder() {
        return holder instanceof IndexListItemView ? (IndexListItemView) holder : null;
    }
}

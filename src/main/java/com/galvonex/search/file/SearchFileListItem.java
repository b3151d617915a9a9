/*
 * A RelativeLayout that inflates a contact list row into itself and exposes that row's holder.
 * Building it reads the styled attributes to choose an item type, inflates the layout for that
 * type, and then lets the holder read the same attributes.
 */
package com.galvonex.search.file;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.galvonex.ui.common.CommonListItemView;
import com.galvonex.ui.common.ListItemHolder;

public class SearchFileListItem extends RelativeLayout {

    public  enum ItemType {
        CONTACT, GROUP, SINGLE, APP_CENTER,TITLE
    }
    private Context mContext;

    private ItemType itemType = ItemType.CONTACT;
    private ListItemHolder holder;
    private AttributeSet attrs;

    public SearchFileListItem(Context context) {
        this(context, null);
    }

    public SearchFileListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        parseAttributes(attrs);
    }

    private void parseAttributes(AttributeSet attrs) {
        readStyle(attrs);
        initView();
    }

    /**
     * 通过读取XML来设置样式
     *
     * @param attrs
     */
    private void readStyle(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.CommonListItem);
            if (a != null) {
                // Every attribute value maps to CONTACT, so initView always inflates the contact
                // row.
                switch (a.getInt(0, 0)) {
                    case 0:
                        itemType = ItemType.CONTACT;
                        break;
                    default:
                        itemType = ItemType.CONTACT;
                        break;
                }
                a.recycle();
                // attrs is kept only when attributes were given; otherwise the holder later
                // receives null.
                this.attrs = attrs;
            }
        }
    }

    /**
     * 填充界面
     */
    private void initView() {
        if (itemType == ItemType.CONTACT) {
            View v = LayoutInflater.from(mContext).inflate(com.hqy.yzj.R.layout.v8_contact_list_item, this);
            holder = new CommonListItemView(mContext, v);
        }
        // holder is assigned only for CONTACT, which readStyle always yields, so it is set by this
        // point.
        holder.readAttributes(attrs);
    }

    public CommonListItemView getContactInfoHolder() {
        // Returns null when the holder is not a CommonListItemView.
        if (holder instanceof CommonListItemView) {
            return (CommonListItemView) holder;
        }
        return null;
    }

    public ListItemHolder getHolder() {
        return holder;
    }

}

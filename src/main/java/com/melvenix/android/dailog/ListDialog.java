/*
 * Shows a bottom list of strings, given directly through showItems or resolved from string
 * resource ids through showWithTitle, showResIds and updateResIds. The lists and the adapter are
 * created in onCreate, which Android runs on the first show(), so the show methods call show()
 * before touching them. The lists are changed in place and the adapter is notified, because the
 * adapter holds the same list instances. Tapping a row dismisses and then reports either the row
 * position or the row's resource id.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.adapter.StringListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的列表Dialog
 */
public class ListDialog extends BaseBottomDialog {

    private ListView listView;
    private LinearLayout titleContainer;
    private StringListAdapter adapter;
    /**
     * Runs parallel to items in resource-id mode: position i in items is the string of
     * itemIds.get(i).
     */
    private List<Integer> itemIds;
    /**
     * The same instance the adapter displays, so it must be cleared and refilled rather than
     * reassigned.
     */
    private List<String> items;
    private ItemClickListener2 itemClickListener = null;
    private ItemClickListener itemSelectListener = null;

    public ListDialog(Context context) {
        super(context);

    }

    public void showWithTitle(String title, List<Integer> itemIds,
                              ItemClickListener itemClickListener) {
        // Shown first, so onCreate has already built the views, lists and adapter used below.
        show();
        // An empty title leaves the title container as it was.
        if (!TextUtils.isEmpty(title)) {
            titleContainer.setVisibility(View.VISIBLE);
            TextView titleTV = (TextView) titleContainer.findViewById(R.id.dialog_title_tv);
            titleTV.setText(title);
        }
        this.itemSelectListener = itemClickListener;
        this.itemClickListener = null;
        // Both lists are rebuilt together; ids [A, B] give items [getString(A), getString(B)], and
        // a click on position 1 reports B.
        this.items.clear();
        this.itemIds.clear();
        if (itemIds != null && itemIds.size() > 0) {
            this.itemIds.addAll(itemIds);
        }

        for (Integer itemId : this.itemIds) {
            this.items.add(mContext.getString(itemId));
        }

        adapter.notifyDataSetChanged();
    }

    public void showItems(List<String> items, ItemClickListener2 itemClickListener) {
        // Sets only the position listener, which then takes precedence in the click handler.
        show();
        this.itemClickListener = itemClickListener;
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }

        adapter.notifyDataSetChanged();
    }

    public void showResIds(List<Integer> itemIds, ItemClickListener itemClickListener) {
        show();
        this.itemSelectListener = itemClickListener;
        this.itemClickListener = null;
        this.items.clear();
        this.itemIds.clear();
        if (itemIds != null && itemIds.size() > 0) {
            this.itemIds.addAll(itemIds);
        }

        for (Integer itemId : this.itemIds) {
            this.items.add(mContext.getString(itemId));
        }

        adapter.notifyDataSetChanged();
    }


    /**
     * Does not call show(), so onCreate must already have run. A null listener keeps the current
     * one, and a null list keeps the current rows.
     */
    public void updateResIds(List<Integer> itemIds, ItemClickListener itemClickListener) {
        if (itemClickListener != null) {
            this.itemSelectListener = itemClickListener;
            this.itemClickListener = null;
        }

        if (itemIds != null) {
            this.items.clear();
            this.itemIds.clear();
            if (itemIds.size() > 0) {
                this.itemIds.addAll(itemIds);
            }

            for (Integer itemId : this.itemIds) {
                this.items.add(mContext.getString(itemId));
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_bottom_list);
        listView = (ListView) findViewById(R.id.dialog_lv);
        titleContainer = (LinearLayout) findViewById(R.id.dialog_title_container);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before the callback, so the callback runs with the dialog already
                // closing.
                dismiss();
                // The position listener wins when both are set. Only showItems sets a non-null one.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick2(position);
                } else if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(itemIds.get(position));
                }
            }
        });

        // Created here, after the window is set up, and shared with the adapter for the dialog's
        // lifetime.
        this.items = new ArrayList<String>();
        this.itemIds = new ArrayList<Integer>();
        adapter = new StringListAdapter(mContext, this.items);
        listView.setAdapter(adapter);
    }


    public interface ItemClickListener2 {

        public void onItemClick2(int position);
    }

    /**
     * resId is the string resource id of the clicked row, not its position.
     */
    public interface ItemClickListener {
        public void onItemSelected(int resId);
    }

}

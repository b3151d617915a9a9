package com.galvonex.ui.todonoticenew.item;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;

public class TodoNoticeAdapter extends CursorAdapter implements ItemActionListener {
	private LayoutInflater mInflater;
	/**
	 * Passed to every binder, and forwarded unchanged with each click.
	 */
	private int controlType = 0;
	private String mCategory;
	private ItemActionListener itemActionListener = null;
	/**
	 * Passed to each binder as its expanded flag; setExpanded affects only rows bound after the
	 * call.
	 */
	private boolean expanded = true;

	public TodoNoticeAdapter(Activity context, String category, int controlType) {
		super(context, null, false);

		mInflater = LayoutInflater.from(context);
		mCategory = category;
		this.controlType = controlType;
	}

	/**
	 * Layouts are keyed by itemType 1–5, and any other value uses item_0; this switch must stay in
	 * step with the one in bindItemView, or a row gets a binder meant for another layout.
	 */
	private View inflateItemView(com.galvonex.ui.todonoticenew.data.TodoNoticeItem itemContent) {
        View view;
        switch (itemContent.itemType) {
            case 1:
                view = mInflater.inflate(R.layout.fag_todo_notice_msg_item_1, null);
                break;
            case 2:
                view = mInflater.inflate(R.layout.fag_todo_notice_msg_item_2, null);
                break;
            case 3:
                view = mInflater.inflate(R.layout.fag_todo_notice_msg_item_3, null);
                break;
            case 4:
                view = mInflater.inflate(R.layout.fag_todo_notice_msg_item_4, null);
                break;
            case 5:
                view = mInflater.inflate(R.layout.fag_todo_notice_msg_item_5, null);
                break;
            default:
                view = mInflater.inflate(R.layout.fag_todo_notice_msg_item_0, null);
                break;
        }
		return view;
	}

	@Override
	public void onButtonClick(int controlType, int btnAction, int position, String url) {
		if (itemActionListener != null) {
			itemActionListener.onButtonClick(controlType, btnAction, position,
					url);
		}
	}

	public void bindItemView(int position, View view, Cursor cursor, com.galvonex.ui.todonoticenew.data.TodoNoticeItem itemContent) {
		TodoNoticeItem todoNoticeItem;
		switch (itemContent.itemType) {
            case 1:
                todoNoticeItem = new TodoCursorItem();
                break;
            case 2:
                todoNoticeItem = new TodoDetailItem();
                break;
            case 3:
                todoNoticeItem = new TextTodoItem();
                break;
            case 4:
                todoNoticeItem = new ImageTodoItem();
                break;
            case 5:
                todoNoticeItem = new MediaTodoItem();
                break;
            default:
                todoNoticeItem = new DefaultTodoNoticeItem();
                break;
        }

		if (todoNoticeItem != null) {
			todoNoticeItem.setControlType(controlType);
			// Each bind makes a fresh binder that holds this adapter as its listener, so its
			// button clicks reach onButtonClick above.
			todoNoticeItem.bindContent(position, expanded, mCategory, view, cursor);
			todoNoticeItem.setItemActionListener(this);
		}
	}

	public void setItemActionListener(ItemActionListener itemActionListener) {
		this.itemActionListener = itemActionListener;
	}

	/**
	 * Left empty because getView binds rows itself.
	 */
	@Override
	public void bindView(View arg0, Context arg1, Cursor arg2) {
		// do nothing;
	}

	@Override
	public Object getItem(int position) {
		com.galvonex.ui.todonoticenew.data.TodoNoticeItem result = null;
		if (mCursor != null && !mCursor.isClosed()) {
			if (position >= 0) {
				if (mCursor.moveToPosition(position)) {
					result = com.galvonex.ui.todonoticenew.data.TodoNoticeItem.fromCursor(mCursor);
					if (TextUtils.isEmpty(result.todosourceid)) {
						result = null;
					}
				}
			}
		}
		return result;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (!mCursor.moveToPosition(position)) {
        }
		com.galvonex.ui.todonoticenew.data.TodoNoticeItem item = com.galvonex.ui.todonoticenew.data.TodoNoticeItem.fromCursor(mCursor);

		// convertView is always replaced by a fresh inflation, so views are never recycled and a
		// row never reuses a layout built for another itemType.
		convertView = inflateItemView(item);
		bindItemView(position, convertView, mCursor, item);

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	/**
	 * Returns null because getView above never calls it.
	 */
	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
		// not used
		return null;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}

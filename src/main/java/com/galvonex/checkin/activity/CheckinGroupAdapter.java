/*
 * Keeps an ordered list of SignGroupInfo items for a list view and draws each item as one of two
 * row views, chosen by isShift(). addItems and removeItem change the list and then tell the list
 * view to redraw. getView reuses the recycled view when one is passed in, and otherwise creates
 * the view for the row's type. It then binds the item with a 1-based ordinal and attaches the
 * matching click listener.
 */
package com.galvonex.checkin.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvonex.checkin.domain.SignGroupInfo;

import java.util.ArrayList;
import java.util.List;

public class CheckinGroupAdapter extends BaseAdapter {
	
	private Context	context;
	private CheckinGroupManageFixedItemView.FixedItemClickListener fixedItemClickListener;
	private CheckinGroupManageShiftItemView.ShiftItemClickListener shiftItemClickListener;
	/**
	 * The adapter owns this list; addItems appends the given items at the end, after any items
	 * already held.
	 */
	private List<SignGroupInfo> items = new ArrayList<>();
	
	public CheckinGroupAdapter(@NonNull Context context, 
			CheckinGroupManageFixedItemView.FixedItemClickListener fixedItemClickListener, 
			CheckinGroupManageShiftItemView.ShiftItemClickListener shiftItemClickListener) {
		this.context = context;
		this.fixedItemClickListener = fixedItemClickListener;
		this.shiftItemClickListener = shiftItemClickListener;
	}
	
	public void addItems(List<SignGroupInfo> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	/**
	 * Matches using SignGroupInfo.equals and notifies the list view even when nothing was removed;
	 * returns whether an element was found.
	 */
	public boolean removeItem(SignGroupInfo o) {
		boolean ret = this.items.remove(o);
		notifyDataSetChanged();
		return ret;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids of later rows shift down by one after a removal.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		SignGroupInfo item = getItemAt(position);
		// Returns 1 for shift rows and 0 for fixed rows; any new type must stay below
		// getViewTypeCount(), which is 2.
		return item.isShift() ? 1 : 0; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = convertView;
		
		// A recycled view is reused without a type check; this works because the list view
		// recycles views per type, using getItemViewType and getViewTypeCount.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			
			case 0: ret = new CheckinGroupManageFixedItemView(this.context);
			break;
			
			case 1: ret = new CheckinGroupManageShiftItemView(this.context);
			break;
				
			default: throw new RuntimeException("Unsupported item type");
			}
		}
		
		SignGroupInfo item = getItemAt(position);
		switch (getItemViewType(position)) {
		case 0: {
			CheckinGroupManageFixedItemView fixedItemView = (CheckinGroupManageFixedItemView)ret;
			// The ordinal shown is 1-based: the row at position 0 is numbered 1.
			fixedItemView.bind(item, position + 1);
			fixedItemView.setOnItemClickListener(this.fixedItemClickListener);
		} break;
			
		case 1: {
			CheckinGroupManageShiftItemView shiftItemView = (CheckinGroupManageShiftItemView)ret;
			shiftItemView.bind(item, position + 1);
			shiftItemView.setOnItemClickListener(this.shiftItemClickListener);
		} break;
		}
		
		return ret;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
	 */
	public SignGroupInfo getItemAt(int i) {
		return items.get(i);
	}
}

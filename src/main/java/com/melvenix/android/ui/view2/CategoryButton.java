/*
 * Button that switches between two stored looks, normal and selected, each made of a background
 * color, a text color and an icon resource id. A click first asks the reset listener to return the
 * group to normal, then selects this button, then runs the caller's listener. This gives single
 * selection when the reset listener resets every sibling.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CategoryButton extends TimelineTypeButton {
	
	public static interface ResetListener {
		public void reset();
	}

	/**
	 * Usually set by the owning group; when null, a click skips the group reset.
	 */
	private ResetListener resetListener;

	/**
	 * This and the other ids start at 0, for which getColor throws Resources.NotFoundException, so
	 * they must be set before reset or select runs.
	 */
	private int backgroundColorNormalResID;

	private int textColorNormalResID;

	private int iconNormalResID;

	private int backgroundColorSelectedResID;

	private int textColorSelectedResID;

	private int iconSelectedResID;

	public CategoryButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CategoryButton(Context context) {
		super(context);
	}

	public int getBackgroundColorNormalResID() {
		return backgroundColorNormalResID;
	}

	public int getBackgroundColorSelectedResID() {
		return backgroundColorSelectedResID;
	}

	public int getIconNormalResID() {
		return iconNormalResID;
	}

	public int getIconSelectedResID() {
		return iconSelectedResID;
	}

	public int getTextColorNormalResID() {
		return textColorNormalResID;
	}

	public int getTextColorSelectedResID() {
		return textColorSelectedResID;
	}

	public void reset() {
		// The stored color resource ids are resolved to color values for setBackgroundColor and
		// setTextColor; the icon id goes straight to setIconResource.
		setBackgroundColor(getResources().getColor(backgroundColorNormalResID));
		setTextColor(getResources().getColor(textColorNormalResID));
		setIconResource(iconNormalResID);
	}

	/**
	 * Mirror of reset, using the selected ids.
	 */
	public void select() {
		setBackgroundColor(getResources().getColor(backgroundColorSelectedResID));
		setTextColor(getResources().getColor(textColorSelectedResID));
		setIconResource(iconSelectedResID);
	}

	public void setBackgroundColorNormalResID(int backgroundColorNormalResID) {
		this.backgroundColorNormalResID = backgroundColorNormalResID;
	}

	public void setBackgroundColorSelectedResID(int backgroundColorSelectedResID) {
		this.backgroundColorSelectedResID = backgroundColorSelectedResID;
	}

	public void setIconNormalResID(int iconNormalResID) {
		this.iconNormalResID = iconNormalResID;
	}

	public void setIconSelectedResID(int iconSelectedResID) {
		this.iconSelectedResID = iconSelectedResID;
	}

	@Override
	public void setOnClickListener(final OnClickListener listener) {
		/*
		 * Resets the category through the reset listener and selects this
		 * button before passing the click on to the given listener.
		 */
		super.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reset runs before select so the group reset does not undo this button's
				// selected look.
				if (resetListener != null)
					resetListener.reset();
				select();
				// The given listener must not be null, or each click throws after selecting.
				listener.onClick(v);
			}
		});
	}

	public void setResetListener(ResetListener listener) {
		this.resetListener = listener;
	}

	public void setTextColorNormalResID(int textColorNormalResID) {
		this.textColorNormalResID = textColorNormalResID;
	}

	public void setTextColorSelectedResID(int textColorSelectedResID) {
		this.textColorSelectedResID = textColorSelectedResID;
	}

}

/*
 * Mutable holder pairing a Person with a title and an image resource for one row, plus a view type
 * flag.
 */
package com.melvenix.android.sections;

import com.dornemex.eas.eclite.model.Person;

public class SectionItem {

	/**
	 * Only 0 makes isCompact() true; the default 1 and any other value read as not compact.
	 */
	private int viewType = 1;
	private Person portal;
	private String titleName = "";
	/**
	 * -1 is kept until an image resource is set.
	 */
	private int imageResource = -1;

	public SectionItem() {

	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public void setPortal(Person portal) {
		this.portal = portal;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public Person getPortal() {
		return portal;
	}

	public boolean isCompact() {
		return this.viewType == 0;
	}

	public int getImageResource() {
		return imageResource;
	}
}

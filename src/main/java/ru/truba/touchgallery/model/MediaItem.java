/*
 * Holds the serializable description of one media file and leaves its numeric kind to each
 * subclass through getMediaType. Identity rests on mData alone: two items with equal mData are
 * equal, whatever their other fields hold. Callers can attach extra values under integer keys
 * through setTag and getTag, which share one map per item.
 */
package ru.truba.touchgallery.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class MediaItem implements Serializable{

	private long mId;

	private String mDisplayName;

	private long mSize;

	private long mDateModify;

	private long mMiniThumbMagic;

	private long mDuration;

	private String mThumbnail;

	private int mOrientation;

	private String mMimeType;

	private String mData;

	/**
	 * A second setTag with the same key replaces the earlier value. Serializing an item works only
	 * while every stored value is itself serializable.
	 */
	private Map<Integer, Object> mTags = new HashMap<Integer, Object>();

	@Override
	public boolean equals(Object o) {
		// An item whose mData is null equals nothing, not even itself, because the null check
		// comes before the identity test.
		return o != null && mData != null && (this == o || (o instanceof MediaItem && mData.equals(((MediaItem)o).mData)));
	}

	public String getData() {
		return mData;
	}

	public long getDateModify() {
		return mDateModify;
	}

	public String getDisplayDateModify() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM");
		Calendar calendar = Calendar.getInstance();
		// mDateModify is taken as seconds since the epoch, so 1000 becomes 1,000,000 milliseconds
		// before it is formatted as year/month in the default time zone.
		calendar.setTimeInMillis(mDateModify * 1000);

	    return sf.format(calendar.getTime());
	}

	public String getDisplayName() {
		return mDisplayName;
	}
	
	public long getDuration() {
		return mDuration;
	}
	
	public long getId() {
		return mId;
	}
	
	public abstract  int getMediaType() ;

	public String getMimeType() {
		return mMimeType;
	}

	public long getMiniThumbMagic() {
		return mMiniThumbMagic;
	}

	public int getOrientation() {
		return mOrientation;
	}

	public long getSize() {
		return mSize;
	}

	@SuppressWarnings("unchecked")
	public <T> T getTag(int key) {
		// The cast is not checked here, so asking for the wrong type fails with ClassCastException
		// at the caller's assignment.
		return (T)mTags.get(key);
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public void setData(String data) {
		mData = data;
	}

	public void setDateModify(long dateModify) {
		mDateModify = dateModify;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}
	
	public void setDuration(long duration){
		mDuration = duration;
	}

	public void setId(long id) {
		this.mId = id;
	}
	
	public void setMimeType(String mimeType) {
		mMimeType = mimeType;
	}

	public void setMiniThumbMagic(long miniThumbMagic) {
		this.mMiniThumbMagic = miniThumbMagic;
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	public void setSize(long size) {
		mSize = size;
	}
	public <T> void setTag(int key, T value) {
		mTags.put(key, value);
	}

	public void setThumbnail(String thumbnail) {
		mThumbnail = thumbnail;
	}
}

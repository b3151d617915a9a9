/*
 * Serializable record for one image bucket: its id, display name, path, a data string, a rotation
 * degree and an item count. Callers create one per bucket and call add for each further item,
 * while equality looks only at the bucket id.
 */
package com.welrirex.imagechoose.model;

import java.io.Serializable;

public class GalleryInfo implements Serializable {
	private long mBucketId;
	private String mBucketDisplayName;
	private String mGalleryPath;
	private String mData;
	private int mDegree;
	/**
	 * Counting starts at 1, so a fresh instance already counts one item; each add call raises it
	 * by one.
	 */
	private int mCount = 1;
	
	public GalleryInfo() {
		super();
	}

	public GalleryInfo(long bucketId) {
		super();
		mBucketId = bucketId;
	}
	
	public void add() {
		mCount++;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if(o == null) {
			isEqual = false;
		} else if(this == o) {
			isEqual = true;
		} else if(o instanceof GalleryInfo && ((GalleryInfo)o).mBucketId == mBucketId) {
			isEqual = true;
		} else {
			isEqual = false;
		}
		
		return isEqual;
	}
	
	public String getBucketDisplayName() {
		return mBucketDisplayName;
	}
	public long getBucketId() {
		return mBucketId;
	}
	
	public int getCount() {
		return mCount;
	}
	
	public String getData() {
		return mData;
	}
	
	public int getDegree() {
		return mDegree;
	}
	public String getGalleryPath() {
		return mGalleryPath;
	}
	
	@Override
	public int hashCode() {
		// Returns the identity hash from Object, not one derived from the bucket id.
		return super.hashCode();
	}
	
	public void setBucketDisplayName(String mBucketName) {
		this.mBucketDisplayName = mBucketName;
	}
	
	public void setBucketId(long bucketId) {
		mBucketId = bucketId;
	}
	
	public void setCount(int count) {
		mCount = count;
	}
	
	public void setData(String data) {
		mData = data;
	}
	
	public void setDegree(int degree) {
		mDegree = degree;
	}
	
	public void setGalleryPath(String path) {
		mGalleryPath = path;
	}
	
	@Override
	public String toString() {
		return "GalleryInfo(mBucketId=" + this.getBucketId() + ", mBucketDisplayName=" + this.getBucketDisplayName() + ", mGalleryPath=" + this.getGalleryPath() + ", mData=" + this.getData() + ", mDegree=" + this.getDegree() + ", mCount=" + this.getCount() + ")";
	}
}

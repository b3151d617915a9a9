/*
 * Serializable description of one image: its url, content type, name, local id, rotation,
 * modification date string, size, server-origin flag, GIF flag and server-side id. Callers fill it
 * through plain setters, and equality rests solely on the url, so two records with the same url
 * but different other fields compare equal.
 */
package com.welrirex.imagechoose.model;

import java.io.Serializable;

public class ImageInfo implements Serializable {

	private static final long mSerialVersionUID = 1L;
	private String mUrl;
	private String mContentType;
	private String mName;
	/**
	 * Numeric local id, kept apart from mIdOnServer, which holds a string id.
	 */
	private long mImageId;
	private int mRotateDegree;
	private String mDateModify;
	private long mSize;
	private int mFromServer;
	private int mIsGifType;
	private String mIdOnServer;

	public String getContentType() {
		return mContentType;
	}

	public String getDateModify() {
		return mDateModify;
	}

	public int getFromServer() {
		return mFromServer;
	}

	public String getIdOnServer() {
		return mIdOnServer;
	}

	public long getImageId() {
		return mImageId;
	}

	public int getIsGifType() {
		return mIsGifType;
	}

	public String getName() {
		return mName;
	}

	public int getRotateDegree() {
		return mRotateDegree;
	}

	public long getSize() {
		return mSize;
	}

	public String getUrl() {
		return mUrl;
	}


	public void setContentType(String contentType) {
		mContentType = contentType;
	}

	public void setDateModify(String dateModify) {
		mDateModify = dateModify;
	}

	public void setFromServer(int fromServer) {
		mFromServer = fromServer;
	}

	public void setIdOnServer(String idOnServer) {
		mIdOnServer = idOnServer;
	}

	public void setImageId(long imageId) {
		mImageId = imageId;
	}

	public void setIsGifType(int isGifType) {
		mIsGifType = isGifType;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setRotateDegree(int rotateDegree) {
		mRotateDegree = rotateDegree;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		// Instances match only when both urls are non-null and equal; a null url on either side
		// gives false, so two records with no url set are unequal, even to each other unless the
		// same reference.
		if (o instanceof ImageInfo) {
			String url = ((ImageInfo) o).getUrl();
			if (url != null && mUrl != null && url.equals(mUrl)) {
				isEqual = true;
			} else {
				isEqual = false;
			}
		} else {
			isEqual = false;
		}

		return isEqual;
	}

	@Override
	public int hashCode() {
		// Identity hash from Object, independent of the url that equals compares.
		return super.hashCode();
	}

	@Override
	public String toString() {
		return "ImageInfo(mUrl=" + this.getUrl() + ", mContentType="
				+ this.getContentType() + ", mName=" + this.getName()
				+ ", mImageId=" + this.getImageId() + ", mRotateDegree="
				+ this.getRotateDegree() + ", mDateModify="
				+ this.getDateModify() + ", mSize=" + this.getSize()
				+ ", mFromServer=" + this.getFromServer() + ", mIsGifType="
				+ this.getIsGifType() + ", mIdOnServer=" + this.getIdOnServer()
				+ ")";
	}

}

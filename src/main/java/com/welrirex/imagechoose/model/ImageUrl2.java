/*
 * Serializable value object holding an image's original and thumbnail urls, its rotation and its
 * size, with equality and hash over all four fields. equals uses the canEqual pattern, so a
 * subclass overriding canEqual can refuse equality with a base instance and keep the relation
 * symmetric. toString labels it ImageUrl.
 */
package com.welrirex.imagechoose.model;

import java.io.Serializable;

public class ImageUrl2 implements Serializable {
	private static final long serialVersionUID = 4163582896766657368L;
	private String mOriginalUrl;
	private String mThumbUrl;
	/**
	 * Protected so subclasses can read and write rotation and size directly.
	 */
	protected int mRotateDegree;
	protected long mSize;

	public ImageUrl2(String originalUrl) {
		mOriginalUrl = originalUrl;
	}

	protected boolean canEqual(Object other) {
		return other instanceof ImageUrl2;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof ImageUrl2))
			return false;
		ImageUrl2 other = (ImageUrl2) o;
		if (!other.canEqual(this))
			return false;
		Object this$mOriginalUrl = getOriginalUrl();
		Object other$mOriginalUrl = other.getOriginalUrl();
		// Null-safe comparison: two null urls count as equal, while a null and a non-null url do
		// not.
		if (this$mOriginalUrl == null ? other$mOriginalUrl != null
				: !this$mOriginalUrl.equals(other$mOriginalUrl))
			return false;
		Object this$mThumbUrl = getThumbUrl();
		Object other$mThumbUrl = other.getThumbUrl();
		if (this$mThumbUrl == null ? other$mThumbUrl != null
				: !this$mThumbUrl.equals(other$mThumbUrl))
			return false;
		if (getRotateDegree() != other.getRotateDegree()) {
			return false;
		}
		if (getSize() != other.getSize())
			return false;
		return true;
	}

	public String getOriginalUrl() {
		return this.mOriginalUrl;
	}

	public int getRotateDegree() {
		return this.mRotateDegree;
	}

	public long getSize() {
		return this.mSize;
	}


	public String getThumbUrl() {
		return this.mThumbUrl;
	}

	@Override
	public int hashCode() {
		int result = 1;
		Object $mOriginalUrl = getOriginalUrl();
		// Each field folds in as result times 59 plus its hash, with 43 used for a null field, so
		// equal objects produce equal hashes.
		result = result * 59 + (($mOriginalUrl == null) ? 43 : $mOriginalUrl
				.hashCode());
		Object $mThumbUrl = getThumbUrl();
		result = result * 59 + (($mThumbUrl == null) ? 43 : $mThumbUrl
				.hashCode());
		result = result * 59 + getRotateDegree();
		long $mSize = getSize();
		// Folds the 64-bit size into 32 bits by XORing its high half into its low half; the shift
		// binds first, e.g. size 5 gives 5.
		result = result * 59 + (int) ($mSize ^ $mSize >>> 32);
		return result;
	}

	public void setOriginalUrl(String originalUrl) {
		this.mOriginalUrl = originalUrl;
	}

	public void setRotateDegree(int rotateDegree) {
		this.mRotateDegree = rotateDegree;
	}

	public void setSize(long size) {
		this.mSize = size;
	}

	public void setThumbUrl(String thumbUrl) {
		this.mThumbUrl = thumbUrl;
	}

	@Override
	public String toString() {
		return "ImageUrl(mOriginalUrl=" + getOriginalUrl() + ", mThumbUrl="
				+ getThumbUrl() + ", mRotateDegree=" + getRotateDegree()
				+ ", mSize=" + getSize() + ")";
	}
}

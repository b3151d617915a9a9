/*
 * Holds BaseModel, a serializable base class for photo records. Its logoBitmap is transient, so
 * serialization keeps only the ID, URL and failure count.
 */
package com.dornemex.eas.eclite.media;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PhotoHolder {
	
	public static abstract class BaseModel implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public String photoId;
		public String photoUrl;
		public int failCount = 0;   //失败次数
		public transient Bitmap logoBitmap;
	}

}//PhotoHolder

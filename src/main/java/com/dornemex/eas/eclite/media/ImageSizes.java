/*
 * Holds image size data: ImageInfo is a serializable record that ties a message ID to a width, a
 * height and flags, and two constant points give 680x680 and 120x120 size limits.
 */
package com.dornemex.eas.eclite.media;

import android.graphics.Point;

import java.io.Serializable;

public class ImageSizes {
	public static class ImageInfo  implements Serializable {
		private static final long serialVersionUID = 1L;
		public ImageInfo() {
			
		}
		
		public ImageInfo(String msgId, int w, int h) {
			this.msgId = msgId;
			width = w;
			height = h;
		}
		
		public String msgId;
		
		
		public int width;
		public int height;
		public int isGif = 0;  //1表示是gif图
		public int from = 0;
	}
	
	public static final Point MAX_SIZE = new Point(680, 680);
	public static final Point THUMB_SIZE = new Point(120, 120);

}//ImageSizes

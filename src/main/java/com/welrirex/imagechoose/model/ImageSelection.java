/*
 * Serializable pairing of an image with a checked flag that is false by default.
 */
package com.welrirex.imagechoose.model;

import java.io.Serializable;

public class ImageSelection implements Serializable {
	
	public ImageInfo imageInfo;
	public boolean checked = false;
	
}

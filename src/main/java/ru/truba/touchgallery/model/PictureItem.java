/*
 * A MediaItem whose getMediaType returns 2; the rest is inherited.
 */
package ru.truba.touchgallery.model;

public class PictureItem extends MediaItem{
	@Override
	public int getMediaType(){
		return 2;
	}
}

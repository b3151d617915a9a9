/*
 * A MediaItem of type -1 whose display date is always null.
 */
package ru.truba.touchgallery.model;

public class UnknownItem extends MediaItem{
	@Override
	public int getMediaType(){
		return -1;
	}

	@Override
	public String getDisplayDateModify(){
		return null;
	}
}

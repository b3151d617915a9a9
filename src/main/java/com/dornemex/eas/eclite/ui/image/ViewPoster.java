/*
 * Posts an action to run after one 60 fps frame, 16 ms by integer division.
 */
package com.dornemex.eas.eclite.ui.image;

import android.view.View;

public class ViewPoster
{
	private static final int	     FRAME_DURATION  = 1000 / 60;
	
	public static void postOnAnimation(View view, Runnable action)
	{
		view.postDelayed(action, FRAME_DURATION);
	}
}

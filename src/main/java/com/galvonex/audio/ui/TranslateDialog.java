/*
 * Shows a dialog whose image view plays a frame animation while a translation runs. The animation
 * is attached and started once, in onCreate, and show writes a debug log line through EuterpeLog.
 */
package com.galvonex.audio.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.galvonex.audio.ResIds;
import com.galvonex.audio.util.EuterpeLog;

public class TranslateDialog extends Dialog {

	private ImageView animView = null;
	private AnimationDrawable animDrawable = null;
	private Context mContext = null;

	public TranslateDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public void hide() {
		super.hide();
	}

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(ResIds.LayoutIds.dialog_transalte);
		animView = (ImageView) this
				.findViewById(ResIds.ViewIds.iv_translate_anim);
		// The background has to be set from the animation resource first, because the next line
		// reads it back and casts it to AnimationDrawable, which only works if that resource is an
		// animation list.
		animView.setBackgroundResource(ResIds.DrawableIds.anim_translating);
		animDrawable = (AnimationDrawable) animView.getBackground();
		animDrawable.start();
	}

	public void show() {
		super.show();
		EuterpeLog.log("dlg show");
	}


}

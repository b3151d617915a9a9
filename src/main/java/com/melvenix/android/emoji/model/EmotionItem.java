/*
 * Adapts a stored EmotionEntity to EmojiItem. The emotion id serves as the file id and as the base
 * of the original URL; name and info both return the same localized string.
 */
package com.melvenix.android.emoji.model;

import com.hqy.yzj.R;
import com.melvenix.android.domain.EmotionEntity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

public class EmotionItem implements EmojiItem {
    private EmotionEntity emotion;

	public EmotionItem(EmotionEntity emotion) {
       this.emotion = emotion;
	}

	@Override
	public String getFileId() {
		return emotion.getEmotionId();
	}

	@Override
	public String getInfo() {
		return CursorUtils.getString(R.string.expression_im);
	}

	@Override
	public String getName() {
		return CursorUtils.getString(R.string.expression_im);
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public String getThumbUrl() {
		// Entity type 1 selects the static thumbnail id; any other value takes the dynamic one.
		if (emotion.getType() == 1) {
			return emotion.getStaticThumbnailId();
			
		} else {
			return emotion.getDynmicThumbnailId();
		}
	}

	@Override
	public int getIconResource() {
		return 0;
	}

	@Override
	public String getOriginalUrl() {
		// Example: emotion id abc becomes abc?original.
		return emotion.getEmotionId()+"?original";
	}

}

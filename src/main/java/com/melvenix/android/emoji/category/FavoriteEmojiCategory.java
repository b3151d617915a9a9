/*
 * Favorites category whose constructor reads stored emotions through EmotionDao and builds the
 * item list once. Later changes to the store are therefore not seen by an existing instance. The
 * first item is always an add button, followed by one EmotionItem per stored entity. getBaseUri
 * builds a download URL on the static host.
 */
package com.melvenix.android.emoji.category;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.EmotionDao;
import com.melvenix.android.domain.EmotionEntity;
import com.melvenix.android.emoji.model.EmojiItem;
import com.melvenix.android.emoji.model.EmotionItem;
import com.melvenix.android.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FavoriteEmojiCategory implements EmojiCategory {
	private List<EmojiItem> items = new ArrayList<EmojiItem>();
	private EmotionDao emotionDao;
	
	public FavoriteEmojiCategory() {
	    emotionDao = new EmotionDao(MelvenixApplication.getContext());
	    // Queried with "0" and null; the result may be null, which is handled below.
	    List<EmotionEntity> emotions = emotionDao.getEmotions("0", null);
		// 首项为添加按钮
		items.add(new EmojiItem() {
			
			@Override
			public String getThumbUrl() {
				return null;
			}
			
			@Override
			public String getOriginalUrl() {
				return null;
			}
			
			@Override
			public int getType() {
				return -1;
			}
			
			@Override
			public String getName() {
				return null;
			}
			
			@Override
			public String getInfo() {
				return null;
			}
			
			@Override
			public int getIconResource() {
				return R.drawable.emotion_add_button;
			}
			
			@Override
			public String getFileId() {
				return null;
			}
		});
		
		// When the DAO returns null, the category holds only the add button.
		if (emotions != null) {
			for (EmotionEntity emotion : emotions) {
				items.add(new EmotionItem(emotion));
			}
		}
	}

	@Override
	public String getBaseUri() {
		// Rebuilt on each call rather than cached, from the static host with an empty path.
		return ImageLoader.buildDownloadUrl(
				ServerConfig.staticHost, "", null);
	}

	@Override
	public int getIconResource() {
		return R.drawable.emotion_tap_favorite;
	}

	@Override
	public String getIconUrl() {
		return null;
	}

	@Override
	public int getType() {
		// Type 1, unlike the default and recent categories, which both return 0.
		return 1;
	}

	@Override
	public List<EmojiItem> getItems() {
		// Returns the live list built in the constructor, so changes by callers alter this
		// category's contents.
		return items;
	}

}

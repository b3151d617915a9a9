/*
 * Keeps a one-item list holding a FavoriteEmojiCategory and rebuilds it when the content at
 * MelvenixProvider.emotionUri changes. The constructor registers a ContentObserver whose onChange
 * queues a message on a main-looper Handler. Handling that message replaces the list contents with
 * a new FavoriteEmojiCategory and posts an EmotionDataSourceChangeEvent on the bus. The same list
 * object is reused, so callers that kept the result of getItems() see the refreshed contents.
 */
package com.melvenix.android.sources;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.MelvenixProvider;
import com.melvenix.android.emoji.category.EmojiCategory;
import com.melvenix.android.emoji.category.FavoriteEmojiCategory;
import com.melvenix.android.event.EmotionDataSourceChangeEvent;
import com.melvenix.android.util.BusProvider;

import java.util.ArrayList;
import java.util.List;

public class ObservingSource implements ItemSource {
	private List<EmojiCategory> items = new ArrayList<EmojiCategory>();
	private final int refreshMessage = 1;
	ChangeObserver observer;

	private Handler mMainThreadHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case refreshMessage:
				// This runs on the main looper, so the list is only rebuilt on the main thread.
				items.clear();
				items.add(new FavoriteEmojiCategory());
				BusProvider.getBus().postToMainThread(new EmotionDataSourceChangeEvent());
				break;
			default:
				break;
			}
		};
	};

	public ObservingSource() {
		init();
		registerObserver(MelvenixApplication.getContext());
	}

	private void registerObserver(Context context) {
		observer = new ChangeObserver(mMainThreadHandler);
		Uri emotionUri = MelvenixProvider.emotionUri;
		context.getContentResolver().registerContentObserver(emotionUri, false,
				observer);
	}

	public void init() {
		items.add(new FavoriteEmojiCategory());
	}

	@Override
	public List<EmojiCategory> getItems() {
		return items;
	}

	private class ChangeObserver extends ContentObserver {
		private Handler mHandler;

		public ChangeObserver(Handler handler) {
			super(handler);
			mHandler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Changes that arrive before a queued refresh runs are merged into one rebuild and one
			// event.
			mHandler.removeMessages(refreshMessage);
			mHandler.sendEmptyMessage(refreshMessage);
		}
	}
}

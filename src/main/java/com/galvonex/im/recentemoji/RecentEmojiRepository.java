package com.galvonex.im.recentemoji;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.emoji.category.RecentEmojiCategory;
import com.melvenix.android.emoji.model.EmojiItem;
import com.melvenix.android.emoji.model.ResourceEmojiItem;
import com.melvenix.android.ui.view.emotion.EmotionPageWrapper;
import com.melvenix.android.util.EmojiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Recently used built-in emoji per person, kept in recent_emojis. recordEmojiUsage counts one use
 * of an emoji code; getRecentEmojis gives the person's single "recent" page, newest first, and is
 * refreshed after every recorded use.
 */
public class RecentEmojiRepository {
    // One page of built-in emoji in the panel holds 21 cells.
    private static final int MAX_RECENT = 21;
    private static volatile RecentEmojiRepository instance;

    private final RecentEmojiDao emojiDao;
    private final Map<String, MutableLiveData<List<EmotionPageWrapper>>> recentPages = new ConcurrentHashMap<>();

    private RecentEmojiRepository() {
        emojiDao = new RecentEmojiDatabase_Impl(MelvenixApplication.getContext(), "recent_emojis.db").getRecentEmojiDao();
    }

    public static RecentEmojiRepository getInstance() {
        if (instance == null) {
            synchronized (RecentEmojiRepository.class) {
                if (instance == null) {
                    instance = new RecentEmojiRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the scheduler the caller subscribes on: a first use inserts a row with count 1,
     * a later use raises the count and the last-use time.
     */
    public Completable recordEmojiUsage(final String personId, final String emojiCode) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                long now = System.currentTimeMillis();
                RecentEmojiEntity entity = emojiDao.findByPersonAndEmoji(personId, emojiCode);
                if (entity == null) {
                    entity = new RecentEmojiEntity();
                    entity.setPersonId(personId);
                    entity.setEmojiId(emojiCode);
                    entity.setType(0);
                    entity.setCount(1);
                    entity.setLastUseTs(now);
                    emojiDao.insert(entity);
                } else {
                    entity.setCount(entity.getCount() + 1);
                    entity.setLastUseTs(now);
                    emojiDao.update(entity);
                }
                MutableLiveData<List<EmotionPageWrapper>> pages = recentPages.get(personId);
                if (pages != null) {
                    pages.postValue(buildPages(personId));
                }
            }
        });
    }

    /**
     * One LiveData a person; its first value is read from the database off the main thread.
     */
    public LiveData<List<EmotionPageWrapper>> getRecentEmojis(final String personId) {
        MutableLiveData<List<EmotionPageWrapper>> pages = recentPages.get(personId);
        if (pages == null) {
            pages = new MutableLiveData<>();
            recentPages.put(personId, pages);
            final MutableLiveData<List<EmotionPageWrapper>> target = pages;
            Schedulers.io().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    target.postValue(buildPages(personId));
                }
            });
        }
        return pages;
    }

    private List<EmotionPageWrapper> buildPages(String personId) {
        List<RecentEmojiEntity> rows = emojiDao.findByPersonId(personId);
        Collections.sort(rows, new Comparator<RecentEmojiEntity>() {
            @Override
            public int compare(RecentEmojiEntity a, RecentEmojiEntity b) {
                return Long.compare(b.getLastUseTs(), a.getLastUseTs());
            }
        });
        List<EmojiItem> items = new ArrayList<>();
        for (RecentEmojiEntity row : rows) {
            if (items.size() >= MAX_RECENT) {
                break;
            }
            // Only codes of the built-in set are shown; others are skipped.
            for (int i = 0; i < EmojiHelper.emojiNames.length; i++) {
                if (EmojiHelper.emojiNames[i].equals(row.getEmojiId())) {
                    items.add(new ResourceEmojiItem(EmojiHelper.emojiResIds[i], EmojiHelper.emojiNames[i]));
                    break;
                }
            }
        }
        EmotionPageWrapper page = new EmotionPageWrapper();
        page.setDataSet(new RecentEmojiCategory(items));
        page.setDataItems(items);
        List<EmotionPageWrapper> pages = new ArrayList<>();
        pages.add(page);
        return pages;
    }
}

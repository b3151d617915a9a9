package com.galvonex.im.recentemoji;

import android.arch.b.b.f;

/**
 * Database holding recent_emojis. RecentEmojiDatabase_Impl provides the DAO.
 */
public abstract class RecentEmojiDatabase extends f {

    public abstract RecentEmojiDao getRecentEmojiDao();
}

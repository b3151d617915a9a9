/*
 * Persistence contract for RecentEmojiEntity records: write one, or look records up by person and
 * emoji.
 */
package com.galvonex.im.recentemoji;

import java.util.List;

public interface RecentEmojiDao {

    void insert(RecentEmojiEntity emojiEntity);


    void update(RecentEmojiEntity emojiEntity);


    RecentEmojiEntity findByPersonAndEmoji(String personId, String emojiId);

    List<RecentEmojiEntity> findByPersonId(String personId);

}

package com.galvonex.im.recentemoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentEmojiDaoTest {

    private RecentEmojiDatabase database;
    private RecentEmojiDao dao;

    @Before
    public void setUp() {
        database = new RecentEmojiDatabase_Impl(RuntimeEnvironment.getApplication(), "recent_emoji_test.db");
        dao = database.getRecentEmojiDao();
    }

    @After
    public void tearDown() {
        database.close();
    }

    /**
     * A used emoji is stored per person; using it again updates the same row.
     */
    @Test
    public void insertThenUpdateKeepsOneRowPerPersonAndEmoji() {
        RecentEmojiEntity entity = new RecentEmojiEntity();
        entity.setPersonId("p1");
        entity.setEmojiId("smile");
        entity.setType(1);
        entity.setLastUseTs(100L);
        entity.setCount(1);
        dao.insert(entity);

        RecentEmojiEntity stored = dao.findByPersonAndEmoji("p1", "smile");
        assertNotNull(stored);
        assertNotEquals(0, stored.getId());
        assertEquals(1, stored.getCount());

        stored.setCount(2);
        stored.setLastUseTs(200L);
        dao.update(stored);

        List<RecentEmojiEntity> all = dao.findByPersonId("p1");
        assertEquals(1, all.size());
        assertEquals(2, all.get(0).getCount());
        assertEquals(200L, all.get(0).getLastUseTs());
        assertNull(dao.findByPersonAndEmoji("p2", "smile"));
        assertEquals(0, dao.findByPersonId("p2").size());
    }
}

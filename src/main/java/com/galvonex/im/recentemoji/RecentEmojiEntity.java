/*
 * Plain holder for one recent_emojis row, filled by RecentEmojiDaoImpl.read and written through
 * its bindEntity.
 */
package com.galvonex.im.recentemoji;

public class RecentEmojiEntity {

    /**
     * 0 means not yet stored: insert turns it into NULL so the database assigns the id.
     */
    private int id;
    /**
     * May be null and is then stored as SQL NULL. Lookups with a null value find nothing.
     */
    private String personId;
    private String emojiId;
    private int type;
    private long lastUseTs;
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLastUseTs() {
        return lastUseTs;
    }

    public void setLastUseTs(long lastUseTs) {
        this.lastUseTs = lastUseTs;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

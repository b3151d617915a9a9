/*
 * Orders search candidates for the sorted map in MatchResult. Higher weight comes first, then
 * larger match positions, then the person's pinyin syllables looked up through Cache, and last
 * ascending id. Equality compares id only.
 */
package com.dornemex.eas.eclite.search;

import com.dornemex.eas.eclite.cache.Cache;

public class Candidate implements Comparable {
    public int id;
    public int weight;
    public Integer[] positions;

    public Candidate(int id, int weight) {
        this.id = id;
        this.weight = weight;
    }

    /**
     * Compares syllable by syllable; when one list is a prefix of the other, the shorter sorts
     * first, and equal lists fall back to the id difference. Both ids must resolve in Cache.
     */
    private int comparePinyin(int otherId) {
        String[] py1 = Cache.getPersonByIdCached(id).pinyins;
        String[] py2 = Cache.getPersonByIdCached(otherId).pinyins;

        int len;
        for (len = 0; len < py1.length && len < py2.length; len++) {
            int ret = py1[len].compareTo(py2[len]);
            if (ret != 0) {
                return ret;
            }
        }

        int len1 = py1.length;
        int len2 = py2.length;

        len1 -= len2;

        // 要求“美国国务院”的位置在“美国”之后
        if (0 == len1) {
            len1 = this.id - otherId;
        }

        return len1;
    }

    /**
     * A negative result means this sorts before m. Weight counts only when both weights are
     * positive: weights 1101 and 102 give 102 - 1101 < 0, so the heavier candidate leads.
     * Positions are compared element by element the same way, larger first, and only when both are
     * set.
     */
    public int compareWith(Candidate m) {
        int ret = 0;
        if (m.getWeight() > 0 && this.getWeight() > 0) {
            // 优先于没有巧匹配的人
            ret = m.getWeight() - this.getWeight();
        }

        if (ret == 0 && this.positions != null && m.positions != null) {
            for (int i = 0; i < this.positions.length && i < m.positions.length; i++) {
                ret = m.positions[i] - this.positions[i];
                if (ret != 0) {
                    break;
                }
            }
        }

        if (ret == 0) {
            ret = comparePinyin(m.id);
        }

        return ret;
    }

    public void setPositions(Integer[] positions) {
        this.positions = positions;
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for anything that is not a Candidate.
        return this.compareWith((Candidate) o);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Candidate)) {
            return false;
        }
        return id == ((Candidate) o).id;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Produces "id (p1,p2) weight" and leaves out the parenthesised part when positions is
        // null.
        StringBuffer buf = new StringBuffer();
        buf.append(id);

        if (positions != null) {
            buf.append(" (");
            for (int i = 0; i < positions.length; i++) {
                if (i > 0) {
                    buf.append(",");
                }
                buf.append(positions[i]);
            }
            buf.append(")");
        }

        buf.append(" ").append(weight);

        return buf.toString();
    }
}

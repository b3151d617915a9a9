/*
 * Accumulates per-id match scores while SearchEngine walks its trie. Instances made with the
 * no-argument constructor hold id-to-score weights and are combined through mergeFlags. The
 * boolean constructor builds a collector whose Candidate-sorted map receives those scores through
 * addMatches.
 */
package com.dornemex.eas.eclite.search;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.Map;
import java.util.TreeMap;

public class MatchResult {

    /**
     * Shared starting result with no weights, so the first mergeFlags on it accepts every id.
     */
    public static MatchResult EMPTY = new MatchResult();

    SparseIntArray weights = null;
    Map<Candidate, Integer> matches = null;
    private SparseArray<Candidate> byId = null;

    public MatchResult() {
        weights = new SparseIntArray();
    }

    public MatchResult(boolean flag) {
        matches = new TreeMap<>();
        byId = new SparseArray<>();
    }

    /**
     * Keys are read as id * 100 + index. With no prior weights every id is accepted; otherwise
     * only ids already present survive. Each survivor gets +1, then +100 when its flag is true,
     * then +1000 when the score's last two digits equal index. Example: empty weights and key 1203
     * true give id 12 a score of 101; a prior score of 2 with key 1203 false gives 3, then 1003.
     */
    public MatchResult mergeFlags(SparseBooleanArray flags) {
        MatchResult ret = new MatchResult();
        boolean init = (weights.size() == 0);
        int size = flags.size();
        for (int i = 0; i < size; i++) {
            boolean match = flags.valueAt(i);
            int index = flags.keyAt(i);
            int id = index / 100;
            index = index % 100;

            int count = weights.get(id, -1);
            if (count == -1) {
                if (!init) {
                    continue;
                }
                count = 0;
            }
            count++;
            if (match) {
                count += 100;
            }
            if (count % 100 == index) {
                count += 1000;
            }
            ret.weights.put(id, count);
        }

        return ret;
    }

    /**
     * Skipped when matchKind of positions is 1. An existing candidate is taken out of the TreeMap
     * before its weight and positions change, because both affect its sort order, and it is
     * changed and reinserted only if the new score is higher.
     */
    public void addMatches(MatchResult m, Integer[] positions) {
        if (matches != null && m.weights != null && SearchChars.matchKind(positions) != 1) {
            int size = m.weights.size();
            for (int i = 0; i < size; i++) {
                int id = m.weights.keyAt(i);
                Candidate candidate = byId.get(id);
                if (candidate == null) {
                    candidate = new Candidate(id, 0);
                    int weight = m.weights.valueAt(i);
                    candidate.setWeight(weight);
                    candidate.setPositions(positions);
                    matches.put(candidate, weight);
                    byId.put(id, candidate);
                } else {
                    Integer weight = matches.get(candidate);
                    int weight1 = m.weights.valueAt(i);
                    if (weight1 > weight) {
                        matches.remove(candidate);
                        candidate.setWeight(weight1);
                        candidate.setPositions(positions);
                        matches.put(candidate, weight1);
                    }
                }
            }
        }
    }

    /**
     * Reads weights, so it is only valid on instances from the no-argument constructor.
     */
    public boolean isEmpty() {
        return weights.size() == 0;
    }
}

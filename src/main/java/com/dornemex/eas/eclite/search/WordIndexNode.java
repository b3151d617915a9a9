/*
 * Character-keyed index whose nodes hold id keys. getAllIds gathers a node's own ids and every
 * descendant's into one flag map for MatchResult.mergeFlags.
 */
package com.dornemex.eas.eclite.search;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

public class WordIndexNode {

    SparseArray<WordIndexNode> children = null;

    private SparseBooleanArray ids = null;

    /**
     * Recurses depth-first and records every descendant's ids as false.
     */
    private void collectIds(SparseBooleanArray all, WordIndexNode n) {
        if (n.ids != null) {
            int size = n.ids.size();
            for (int i = 0; i < size; i++) {
                all.put(n.ids.keyAt(i), false);
            }
        }
        if (n.children != null) {
            int size = n.children.size();
            for (int i = 0; i < size; i++) {
                WordIndexNode nn = n.children.valueAt(i);
                collectIds(all, nn);
            }
        }
    }

    /**
     * This node's own ids map to true and descendants' ids map to false. A key found at both
     * levels ends up false, because collectIds runs afterwards and overwrites it.
     */
    public SparseBooleanArray getAllIds() {
        SparseBooleanArray all = new SparseBooleanArray();
        if (ids != null) {
            int size = ids.size();
            for (int i = 0; i < size; i++) {
                all.put(ids.keyAt(i), true);
            }
        }
        if (children != null) {
            int size = children.size();
            for (int i = 0; i < size; i++) {
                collectIds(all, children.valueAt(i));
            }
        }
        return all;
    }
}

/*
 * One trie level: child levels keyed by int, plus a word index of ids.
 */
package com.dornemex.eas.eclite.search;

import android.util.SparseArray;

public class TrieNode {
    SparseArray<TrieNode> children;
    WordIndexNode idNode = new WordIndexNode();
}

/*
 * One pending step of the trie search: the trie node to match, the query index where its segment
 * begins, the previous segment's length and the scores so far, linked to its parent step.
 */
package com.dornemex.eas.eclite.search;

public class MatchState {
    MatchState parent;
    TrieNode node;
    int begin;
    int matchLength;
    MatchResult result;
    int depth;

    public MatchState(MatchState parent, TrieNode n, int b, int l,
                      MatchResult r, int depth) {
        this.parent = parent;
        node = n;
        begin = b;
        matchLength = l;
        result = r;
        this.depth = depth;
    }
}

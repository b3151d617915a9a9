/*
 * Holds one person hit: the query, an id, the match positions copied into a primitive array, and a
 * fuzzy flag.
 */
package com.dornemex.eas.eclite.search;

public class SearchHit {
    private int id = 0;
    private String query;
    private int[] positions;
    private boolean fuzzy = false;

    public SearchHit(String query, int id, Integer[] positions, boolean fuzzy) {
        this.id = id;
        this.query = query;
        // positions must be non-null; hits that do not come from the trie pass an empty array.
        this.positions = new int[positions.length];

        for (int i = 0; i < positions.length; i++) {
            this.positions[i] = positions[i];
        }
        this.fuzzy = fuzzy;
    }

    public int getId() {
        return id;
    }
}

/*
 * Supplies the current search keyword as a string; SearchGlobals falls back to an empty-string
 * provider.
 */
package com.galvonex.search.base;

public interface KeywordProvider {
    String getKeyword();
}

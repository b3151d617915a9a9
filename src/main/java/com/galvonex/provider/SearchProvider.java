package com.galvonex.provider;

/**
 * Data source of the global search, handed to SearchConfig at start (main process).
 */
public class SearchProvider {
}

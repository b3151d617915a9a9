package com.dornemex.eas.eclite.search;

/**
 * The characters a query character may match in the index, and the key each is stored under:
 * letters match without regard to case.
 */
public class SearchChars {

    public static char[] candidatesOf(char c) {
        return new char[]{Character.toLowerCase(c)};
    }

    public static int codeOf(char c) {
        return Character.toLowerCase(c);
    }
}

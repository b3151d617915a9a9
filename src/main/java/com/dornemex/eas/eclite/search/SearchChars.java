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

    /**
     * Kind of a match from the lengths of its matched segments: 1 when nothing was matched (no
     * segment, or only empty ones), which callers skip; 0 otherwise.
     */
    public static int matchKind(Integer[] positions) {
        if (positions == null) {
            return 1;
        }
        for (Integer len : positions) {
            if (len != null && len > 0) {
                return 0;
            }
        }
        return 1;
    }
}

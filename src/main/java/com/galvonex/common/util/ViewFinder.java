package com.galvonex.common.util;

import android.view.View;

/**
 * findViewById with the cast done by the compiler.
 */
public class ViewFinder {

    private ViewFinder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }
}

/*
 * Plain holder that keeps the emotion grid RecyclerView found inside a given view.
 */
package com.melvenix.android.ui.groupfile;

import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.view.emotion.EmotionRecyclerView;

public class EmotionGridHolder {

    private EmotionRecyclerView gridView;

    public EmotionGridHolder(View view) {
        gridView = view.findViewById(R.id.rv_emotion_grid);
    }

    public EmotionRecyclerView getGridView() {
        return gridView;
    }
}

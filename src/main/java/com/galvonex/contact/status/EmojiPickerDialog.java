/*
 * Shows each entry of the shared emoji-to-resource map in a grid inside a bottom-anchored dialog,
 * and hands the tapped emoji and its resource id to a registered listener. onCreate inflates the
 * layout, finds the grid, then builds the list and the adapter. show() resizes the window once it
 * is showing. The click handler reads the listener field when the tap happens, so the listener may
 * be set at any time before a tap.
 */
package com.galvonex.contact.status;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.hqy.yzj.R;
import com.melvenix.android.util.EmojiHelper;
import com.galvonex.contact.status.model.StatusEmojiHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmojiPickerDialog extends Dialog {

    private GridView emojiGrid;
    private EmojiAdapter adapter;
    private Context context;
    private OnEmojiSelectListener listener;
    private List<StatusEmojiHolder> emojiList;
    protected Window window;

    public EmojiPickerDialog(@NonNull Context context) {
        super(context, R.style.address_picker_style);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_status_emoji_picker);
        initViews();
        initAdapter();
    }

    private void initAdapter() {
        // The grid's order follows the HashMap's iteration order, which is neither sorted nor
        // fixed by insertion.
        HashMap<String, Integer> emojiMap = EmojiHelper.compactEmojiResMap;
        emojiList = new ArrayList<>();
        // The adapter is created on the still-empty list, and the list is filled afterwards. This
        // works because the adapter keeps the same list object and the grid is attached only after
        // the loop.
        adapter = new EmojiAdapter(context, emojiList);
        Iterator iterator = emojiMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            Integer value = (Integer) entry.getValue();
            StatusEmojiHolder holder = new StatusEmojiHolder();
            holder.setEmoji(key);
            holder.setStatusCode(value);
            emojiList.add(holder);
        }
        emojiGrid.setAdapter(adapter);
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap still closes the dialog and the choice is dropped.
                if (listener != null) {
                    listener.onEmojiSelected(emojiList.get(position).getEmoji(), emojiList.get(position).getStatusCode());

                }
                dismiss();
            }
        });
    }

    private void initViews() {
        emojiGrid = (GridView) findViewById(R.id.contact_status_emoji_gv);
    }

    public void setOnEmojiSelectListener(OnEmojiSelectListener listener) {
        this.listener = listener;
    }

    public interface OnEmojiSelectListener {
        void onEmojiSelected(String emoji, int resId);
    }

    @Override
    public void show() {
        super.show();
        // Window attributes are changed after super.show(), once the window exists. The height is
        // 70% of the display height, truncated, so 1920 px gives 1344 px. The width fills the
        // screen.
        window = this.getWindow();
        window.setWindowAnimations(R.style.dialog_bottom);
        window.setGravity(Gravity.BOTTOM);
        WindowManager m = window.getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.height = (int) (d.getHeight() * 0.7);
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
    }

}

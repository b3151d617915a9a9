/*
 * Feeds a chat-like list of assistant items into a multi-type RecyclerView adapter, choosing a
 * binder by item class: String sentences, ListReply cards, ButtonReply buttons and PlainReply
 * titles. Replies are appended with addItem. String items go through putKeyedItem, which updates
 * the slot recorded for a key or appends a new one.
 */
package com.galvonex.assistant.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.galvonex.assistant.adapter.model.BaseReply;
import com.galvonex.assistant.adapter.model.ButtonReply;
import com.galvonex.assistant.adapter.model.ListReply;
import com.galvonex.assistant.adapter.model.PlainReply;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssistantAdapter extends me.drakeet.multitype.MultiTypeAdapter {

    private List<Object> items;

    // key -> position in items
    private Map<String, Integer> indexByKey;

    public AssistantAdapter(@NonNull List<Object> items, Activity activity) {
        super(items);
        this.items = items;
        indexByKey = new HashMap<>();
        register(String.class, new SentenceItemDelegate());
        register(ListReply.class, new CardItemDelegate());
        register(ButtonReply.class, new ButtonItemDelegate(activity));
        register(PlainReply.class, new TitleItemDelegate());
    }

    public int addItem(BaseReply reply) {
        items.add(reply);
        notifyItemInserted(items.size() - 1);
        return items.size() - 1;
    }

    public int putKeyedItem(String key, @NonNull String item, OnNewItemListener listener) {
        int idx;
        // replace the item already stored under this key
        if (indexByKey.containsKey(key) && (idx = indexByKey.get(key)) >= 0 && idx < items.size()) {
            items.set(idx, item);
            notifyItemChanged(idx);
            return idx;
        }

        // new item
        indexByKey.put(key, items.size());

        if (listener != null) {
            listener.onNewItem();
        }

        items.add(item);
        notifyItemInserted(items.size() - 1);
        return items.size() - 1;
    }

    public interface OnNewItemListener {
        void onNewItem();
    }
}

/*
 * Provides the twelve keys of an on-screen numeric keypad for a RecyclerView: the digits 1 to 9, a
 * blank key, 0 and a delete key. Each key's raw string is stored as the tag of its TextView. The
 * click listener set through setKeyListener reads that tag to tell which key was pressed.
 * PinChecker installs that listener.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;

import java.util.ArrayList;
import java.util.List;

public class KeyboardAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<String> data;
    private View.OnClickListener keyListener;

    public KeyboardAdapter(Context context) {
        this.mContext = context;
        initData();
    }

    /**
     * Fills positions 0 to 8 with "1" to "9", position 9 with "empty", position 10 with "0" and
     * position 11 with "delete". How these are laid out in rows depends on the RecyclerView's
     * layout manager.
     */
    private void initData() {
        data = new ArrayList<>();
        for (int i = 1; i < 10; i++) {
            data.add(i + "");
        }
        data.add("empty");
        data.add("0");
        data.add("delete");
    }


    @Override
    public KeyboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeyboardViewHolder(LayoutInflater.from(mContext).inflate(R.layout.keyboard_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((KeyboardViewHolder) holder, position);
    }


    /**
     * The blank key shows no text and delete shows a string resource. The tag still keeps the raw
     * "empty" or "delete" string, so the listener can tell them apart from digits.
     */
    public void bindViewHolder(KeyboardViewHolder holder, int position) {
        if (TextUtils.equals(data.get(position), "empty")) {
            holder.keyText.setText("");
        } else if (TextUtils.equals(data.get(position), "delete")) {
            holder.keyText.setText(R.string.key_board_delete);
        } else {
            holder.keyText.setText(data.get(position));
        }
        // The listener is only attached while binding. setKeyListener does not refresh the list,
        // so it should be called before the keys are first bound.
        if (keyListener != null) {
            holder.keyText.setTag(data.get(position));
            holder.keyText.setOnClickListener(keyListener);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setKeyListener(View.OnClickListener keyListener) {
        this.keyListener = keyListener;
    }

    class KeyboardViewHolder extends RecyclerView.ViewHolder {

        TextView keyText;

        public KeyboardViewHolder(View itemView) {
            super(itemView);
            keyText = itemView.findViewById(R.id.num);

        }
    }
}

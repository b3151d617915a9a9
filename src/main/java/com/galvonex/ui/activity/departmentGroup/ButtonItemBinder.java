/*
 * Renders ButtonItem rows for the multitype list adapter. onCreateViewHolder inflates the button
 * layout and wraps it in a holder. onBindViewHolder sets the label and makes a click post a
 * ButtonClickEvent to the main thread through BusProvider, so code elsewhere can react without
 * holding a reference to the list.
 */
package com.galvonex.ui.activity.departmentGroup;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hqy.yzj.R;
import com.melvenix.android.util.BusProvider;

/**
 * 创建群组 列表条目
 */

public class ButtonItemBinder extends me.drakeet.multitype.ItemViewBinder<ButtonItem, ButtonItemBinder.ButtonViewHolder> {


    @Override
    protected void onBindViewHolder(@NonNull ButtonViewHolder titleItemBinder, @NonNull final ButtonItem buttonItem) {

        titleItemBinder.button.setText(buttonItem.getText());
        titleItemBinder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries no data, so subscribers learn only that the button was
                // pressed, not which row it was.
                BusProvider.postToMainThread(new ButtonClickEvent());
            }
        });

    }

    @Override
    @NonNull
    protected ButtonViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {

        return createButtonViewHolder(inflater, viewGroup);
    }

    @NonNull
    protected ButtonViewHolder createButtonViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {

        // Passing false leaves attaching the row to the RecyclerView.
        View v = inflater.inflate(R.layout.item_button_bean, viewGroup, false);
        return new ButtonViewHolder(v);
    }



    static class ButtonViewHolder extends RecyclerView.ViewHolder {
        public Button button;

        ButtonViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.button);
        }
    }
}

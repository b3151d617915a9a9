/*
 * Lays out a ListReply as up to three stacked cards inside the titled wrapper. bindContent shows
 * as many card slots as there are items, capped at three, and toggles spacers and dividers to
 * match; items after the third are not shown. Each card slot gets a fixed 1-based position when
 * its holder is created. When a card is clicked, one listener shared by all holders sends the
 * reply id with that position in an asynchronous request.
 */
package com.galvonex.assistant.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.hqy.yzj.R;
import com.galvonex.assistant.adapter.model.ListReply;
import com.galvonex.assistant.request.DataCollectRequest;
import com.galvonex.assistant.ui.AssistantCardLayout;
import com.galvonex.networksdk.transport.RequestManager;

public class CardItemDelegate extends WrapperDelegate<ListReply, CardItemDelegate.CardViewHolder> {

    /**
     * One instance per delegate, reused by every CardViewHolder; it holds no state of its own.
     */
    private AssistantCardLayout.OnCardClickListener cardListener = new AssistantCardLayout.OnCardClickListener() {
        @Override
        public void onItemClick(String id, int position) {
            RequestManager.getInstance().executeAsync(
                    DataCollectRequest
                            .create()
                            .setData(id, position));
        }
    };

    @Override
    protected void bindContent(@NonNull CardViewHolder holder, @NonNull ListReply content) {
        // Card 0 is always bound and never hidden, so the list needs at least one item; an empty
        // list makes get(0) throw IndexOutOfBoundsException.
        holder.card0.bind(content.getId(), content.getItems().get(0));
        if (content.getItems().size() == 1) {
            holder.card1.setVisibility(View.GONE);
            holder.card2.setVisibility(View.GONE);
            holder.spaceTop.setVisibility(View.GONE);
            holder.spaceBottom.setVisibility(View.GONE);
        } else if (content.getItems().size() == 2){
            // bind returns the card layout, so visibility is set in the same chain. It is reset to
            // VISIBLE because a recycled holder may have hidden it.
            holder.card1.bind(content.getId(), content.getItems().get(1)).setVisibility(View.VISIBLE);
            holder.card2.setVisibility(View.GONE);
            holder.spaceTop.setVisibility(View.VISIBLE);
            holder.spaceBottom.setVisibility(View.VISIBLE);
        } else {
            holder.card1.bind(content.getId(), content.getItems().get(1)).setVisibility(View.VISIBLE);
            holder.card2.bind(content.getId(), content.getItems().get(2)).setVisibility(View.VISIBLE);
            holder.spaceTop.setVisibility(View.VISIBLE);
            holder.spaceBottom.setVisibility(View.VISIBLE);
        }
        // Example: two items give divider1 VISIBLE and divider2 GONE, matching card1 shown and
        // card2 hidden above.
        holder.divider1.setVisibility(content.getItems().size() > 1 ? View.VISIBLE : View.GONE);
        holder.divider2.setVisibility(content.getItems().size() > 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected RecyclerView.ViewHolder createContentHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createCardViewHolder(inflater, parent);
    }

    protected CardViewHolder createCardViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new CardViewHolder(inflater.inflate(R.layout.item_assistant_card, parent, false));
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        Space spaceTop;
        AssistantCardLayout card0;

        Space spaceBottom;
        View divider1;
        AssistantCardLayout card1;

        View divider2;
        AssistantCardLayout card2;

        public CardViewHolder(View itemView) {
            super(itemView);
            card0 = (AssistantCardLayout) itemView.findViewById(R.id.item_assistant_card_0);
            card1 = (AssistantCardLayout) itemView.findViewById(R.id.item_assistant_card_1);
            card2 = (AssistantCardLayout) itemView.findViewById(R.id.item_assistant_card_2);

            divider1 = itemView.findViewById(R.id.item_assistant_card_divider1);
            divider2 = itemView.findViewById(R.id.item_assistant_card_divider2);

            spaceTop = (Space) itemView.findViewById(R.id.item_assistant_card_space_top);
            spaceBottom = (Space) itemView.findViewById(R.id.item_assistant_card_space_bottom);

            // Positions are 1, 2 and 3, not list indices, so the value collected for the first
            // card is 1.
            card0.setMyOnClickListener(1, cardListener);
            card1.setMyOnClickListener(2, cardListener);
            card2.setMyOnClickListener(3, cardListener);
        }
    }
}

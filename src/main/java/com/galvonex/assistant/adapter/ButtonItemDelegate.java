/*
 * Shows a ButtonReply as a tappable row inside the titled wrapper from WrapperDelegate.
 * bindContent copies the button text onto the view and the url and id onto the holder. The click
 * handler is attached once per holder and reads those fields only when tapped, so a recycled
 * holder acts on whatever was bound last.
 */
package com.galvonex.assistant.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.SchemeRouter;
import com.galvonex.assistant.ActivityCloser;
import com.galvonex.assistant.StatisticsTracker;
import com.galvonex.assistant.adapter.model.ButtonReply;
import com.galvonex.assistant.request.DataCollectRequest;
import com.galvonex.networksdk.transport.RequestManager;

public class ButtonItemDelegate extends WrapperDelegate<ButtonReply, ButtonItemDelegate.ButtonViewHolder> {

    private ActivityCloser helper;

    public ButtonItemDelegate(Activity activity) {
        super();
        helper = new ActivityCloser(activity);
    }

    protected ButtonViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ButtonViewHolder(inflater.inflate(R.layout.item_assistant_button, parent, false));
    }

    @Override
    protected void bindContent(@NonNull ButtonViewHolder vh, @NonNull ButtonReply button) {
        // getButton() must be non-null for every ButtonReply bound here, since it is dereferenced
        // twice; its url may be null.
        vh.contentText.setText(button.getButton().getText());
        vh.setUrl(button.getButton().getUrl());
        vh.setId(button.getId());
    }

    @Override
    protected RecyclerView.ViewHolder createContentHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    /**
     * Non-static so the click handler can reach the delegate's helper, which is built from the
     * Activity given to the constructor.
     */
    class ButtonViewHolder extends RecyclerView.ViewHolder {
        private TextView contentText;

        private String url;
        private String id;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.item_assistant_button_content);

            itemView.findViewById(R.id.item_assistant_button_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null url makes the tap do nothing: no routing, no request and no tracking
                    // call.
                    if (url != null) {
                        // route the button's url
                        SchemeRouter.routeUri(itemView.getContext(), url, null, helper);

                        // After routing, the reply id is queued in an asynchronous request and
                        // then passed to StatisticsTracker.start.
                        RequestManager.getInstance().executeAsync(
                                DataCollectRequest
                                        .create()
                                        .setData(id));

                        StatisticsTracker.getInstance().start(id);
                    }
                }
            });
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}

package com.galvonex.assistant.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.SchemeRouter;
import com.hqy.yzj.R;
import com.galvonex.assistant.model.IntentResult;

/**
 * One card of a list reply: logo, title and description. A tap opens the card's url and reports
 * the card's position to the listener.
 */
public class AssistantCardLayout extends LinearLayout implements View.OnClickListener {

    public interface OnCardClickListener {
        void onItemClick(String id, int position);
    }

    private ImageView logoView;
    private TextView titleView;
    private TextView descView;
    private String replyId;
    private String url;
    private int position;
    private OnCardClickListener listener;

    public AssistantCardLayout(Context context) {
        this(context, null);
    }

    public AssistantCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        int logoSize = (int) (36 * getResources().getDisplayMetrics().density);
        logoView = new ImageView(context);
        addView(logoView, new LayoutParams(logoSize, logoSize));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        descView = new TextView(context);
        descView.setTextColor(0xFF999999);
        texts.addView(titleView);
        texts.addView(descView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setOnClickListener(this);
    }

    public AssistantCardLayout bind(String replyId, IntentResult.ListItem item) {
        this.replyId = replyId;
        this.url = item.getUrl();
        titleView.setText(item.getTitle());
        descView.setText(item.getDescription());
        descView.setVisibility(TextUtils.isEmpty(item.getDescription()) ? GONE : VISIBLE);
        ImageLoader.loadImageWithPlaceholder(getContext(), item.getLogo(), logoView, R.drawable.app_img_app_normal);
        return this;
    }

    public void setMyOnClickListener(int position, OnCardClickListener listener) {
        this.position = position;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(url)) {
            SchemeRouter.routeUri(getContext(), url, null, null);
        }
        if (listener != null) {
            listener.onItemClick(replyId, position);
        }
    }
}

/*
 * Shows the full content of the first forwarded message in a scrollable text view with a back
 * button. createView must run before bindData, which caps the text height, sets the text and wires
 * the button to the listener stored by setListener.
 */
package com.galvonex.im.forward.detail;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.forward.contract.ForwardBackListener;
import com.galvonex.im.forward.contract.ForwardDetailView;
import com.galvonex.utils.ScreenUtils;

import java.util.List;

public class ForwardTextDetail implements ForwardDetailView {
    private ForwardBackListener listener;
    private TextView detailText;
    private View backButton;

    @Override
    public void createView(Context context, FrameLayout parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.forward_text_detail, parent, true);
        backButton = view.findViewById(R.id.back_btn);
        detailText = (TextView) view.findViewById(R.id.text_detail);
    }

    @Override
    public void setListener(ForwardBackListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindData(List<SendMessageItem> messageItemList) {
        if (messageItemList == null || messageItemList.size() == 0) {
            return;
        }
        SendMessageItem item = messageItemList.get(0);
        // Caps the height at six tenths of the screen; dividing first truncates, e.g. 1925px gives
        // 192*6 = 1152px.
        detailText.setMaxHeight(ScreenUtils.getScreenHeight(detailText.getContext()) / 10 * 6);
        // Empty content leaves whatever text the layout already had.
        if (!TextUtils.isEmpty(item.content)) {
            detailText.setText(item.content);
        }
        // Lets text beyond the capped height scroll inside the view.
        detailText.setMovementMethod(new ScrollingMovementMethod());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up on click, so a null or late-set listener is tolerated.
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }
}

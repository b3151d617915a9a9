package com.galvonex.ui.titlebar.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;

/**
 * Title bar of the colleague-circle home: two right buttons with unread counts, and send / cancel
 * buttons while a comment is written.
 */
public class HomeFeatureTitleHolder extends TitleHolder {

    private View firstRight;
    private TextView firstRightCount;
    private View secondRight;
    private TextView secondRightCount;
    private View sendComment;
    private View cancelComment;
    private boolean showComment;
    private boolean sendCommentVisible;
    private boolean cancelCommentVisible;

    public HomeFeatureTitleHolder(Context context, int type, View rootView) {
        super(context, type, rootView);
        firstRight = rootView.findViewById(R.id.titlebar_first_right);
        firstRightCount = (TextView) rootView.findViewById(R.id.titlebar_first_right_count);
        secondRight = rootView.findViewById(R.id.titlebar_second_right);
        secondRightCount = (TextView) rootView.findViewById(R.id.titlebar_second_right_count);
        sendComment = rootView.findViewById(R.id.titlebar_send_comment);
        cancelComment = rootView.findViewById(R.id.titlebar_cancel_comment);
    }

    public void setFirstRightVisibility(int visibility) {
        firstRight.setVisibility(visibility);
    }

    public void setFirstRightClickListener(View.OnClickListener listener) {
        firstRight.setOnClickListener(listener);
    }

    public void setFirstRightUnreadCount(int count) {
        showCount(firstRightCount, count);
    }

    public void setSecondRightVisibility(int visibility) {
        secondRight.setVisibility(visibility);
    }

    public void setSecondRightClickListener(View.OnClickListener listener) {
        secondRight.setOnClickListener(listener);
    }

    public void setSecondRightUnreadCount(int count) {
        showCount(secondRightCount, count);
    }

    public void setSendCommentVisible(boolean visible) {
        sendCommentVisible = visible;
        applyCommentState();
    }

    public void setCancelCommentVisible(boolean visible) {
        cancelCommentVisible = visible;
        applyCommentState();
    }

    public void setSendCommentClickListener(View.OnClickListener listener) {
        sendComment.setOnClickListener(listener);
    }

    public void setCancelCommentClickListener(View.OnClickListener listener) {
        cancelComment.setOnClickListener(listener);
    }

    /**
     * While a comment is shown, the send and cancel buttons replace the two right buttons.
     */
    public void setShowComment(boolean showComment) {
        this.showComment = showComment;
        applyCommentState();
    }

    private void applyCommentState() {
        sendComment.setVisibility(showComment && sendCommentVisible ? View.VISIBLE : View.GONE);
        cancelComment.setVisibility(showComment && cancelCommentVisible ? View.VISIBLE : View.GONE);
    }

    private static void showCount(TextView view, int count) {
        if (count <= 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(count > 99 ? "99+" : String.valueOf(count));
            view.setVisibility(View.VISIBLE);
        }
    }
}

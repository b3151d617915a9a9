/*
 * Binds a video chat message into a row: a bubble-shaped preview loaded from the local path or a
 * remote url, size and duration labels, and an upload or compression indicator. bindData resets
 * the play icon and compression spinner before updateProgress decides which indicator shows, so
 * that call has to come after the resets. Taps on the video area hand the message, progress view,
 * play icon, an https preview url and the row position to the VideoMsgListener.
 */
package com.galvonex.im.chat.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.DensityUtils;
import com.galvonex.im.chat.entity.VideoMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.listener.VideoMsgListeners;
import com.melvenix.android.ui.view2.CircleProgressView;
import com.galvonex.utils.DateFormatUtils;

import java.text.DecimalFormat;

public class VideoMsgHolder extends BaseViewHolder {

    public ImageView previewImage;
    public ImageView playIcon;
    public TextView sizeText;
    public TextView lengthText;

    private CircleProgressView progressView;
    private ProgressBar compressProgress;

    public View videoLayout;


    private Activity activity;
    private VideoMsgListeners.VideoMsgListener listener;

    public VideoMsgHolder(Activity activity, View view, VideoMsgListeners.VideoMsgListener listener) {
        super(view);
        this.activity = activity;
        this.listener = listener;
        previewImage = (ImageView) view.findViewById(R.id.preview_image);
        videoLayout = view.findViewById(R.id.video_msg);
        playIcon = (ImageView) view.findViewById(R.id.play_icon);
        sizeText = (TextView) view.findViewById(R.id.video_size);
        lengthText = (TextView) view.findViewById(R.id.video_len);
        progressView = (CircleProgressView) view.findViewById(R.id.circle_progress);
        compressProgress = (ProgressBar) view.findViewById(R.id.compress_progress);
    }


    /**
     * Status 3 is the only state that shows an indicator: a compressing message shows the spinner,
     * and otherwise a percent below 100 shows the circle. The circle's value is still set at 100,
     * where it stays hidden.
     */
    private void updateProgress(VideoMsg msg) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
            if (msg.status == 3) {
                if (msg.bCompressing) {
                    compressProgress.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                } else {
                    if (msg.percent < 100) {
                        progressView.setVisibility(View.VISIBLE);
                        playIcon.setVisibility(View.GONE);
                        compressProgress.setVisibility(View.GONE);
                    }
                    progressView.setProgress(new CircleProgressView.Progress(0, msg.percent, 1f));
                }

            }
        }
    }

    public void bindData(final VideoMsg videoMsg, final int position) {
        // Without paramJson there is nothing to parse, so the row keeps whatever the previous
        // binding left.
        if (videoMsg == null || videoMsg.paramJson == null) {
            return;
        }
        videoMsg.parseParam();
        String fileId = videoMsg.previewId;
        previewImage.setImageResource(R.drawable.message_video_placeholder);
        // Built from previewId with the "w280" argument; the image is loaded with this url as
        // built, and only the copy given to the click listener is upgraded to https below.
        String pictureUrl = ImageLoader.buildFileUrl(fileId, "w280");

        playIcon.setVisibility(View.VISIBLE);
        compressProgress.setVisibility(View.GONE);
        updateProgress(videoMsg);

        // The preview is clipped to the bubble drawable of its side at 135x180 dp; direction 0
        // marks a left bubble and 1 a right one.
        BubbleImage.BubbleTransformation bitFlag = new BubbleImage.BubbleTransformation(MelvenixApplication.getContext(), videoMsg.isLeftShow() ? R.drawable.message_bg_speak_left : R.drawable.message_bg_speak_right);
        bitFlag.setSize(DensityUtils.dipToPx(activity, 135.0F), DensityUtils.dipToPx(activity, 180.0F));
        bitFlag.setDirection(videoMsg.isLeftShow() ? 0 : 1);

        // size is divided by 1024 twice and shown with two decimals, so "1572864" becomes "1.50
        // M". An empty size leaves sizeText's visibility and text as the previous binding set
        // them.
        if (!TextUtils.isEmpty(videoMsg.size)) {
            sizeText.setVisibility(View.VISIBLE);
            long size = Long.valueOf(videoMsg.size);
            double finalSize = size * 1.0 / 1024 / 1024;
            DecimalFormat df = new DecimalFormat("0.00");
            String fileSize = df.format(finalSize) + " M";
            sizeText.setText(fileSize);
        }
        // A msgLen of 0 skips the label, and a non-zero length whose formatted string is empty
        // keeps the previous text.
        if (videoMsg.msgLen != 0) {
            lengthText.setVisibility(View.VISIBLE);
            String lengthStr = DateFormatUtils.formatDuration(videoMsg.msgLen);
            if (!TextUtils.isEmpty(lengthStr)) {
                lengthText.setText(lengthStr);
            }
        }
        previewImage.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        ImageLoader.loadLocalOrRemoteImage(activity, pictureUrl, videoMsg.localPath, previewImage, R.drawable.message_video_placeholder, R.drawable.message_video_placeholder, bitFlag);

        // Only the url passed on click is rewritten from http to https; the image above was
        // already requested with the original url.
        if (pictureUrl != null && pictureUrl.startsWith("http://")) {
            pictureUrl = pictureUrl.replace("http://", "https://");
        }
        final String previewUrl = pictureUrl;
        // The message is read from the tag at click time, while position is captured when the row
        // is bound.
        videoLayout.setTag(videoMsg);
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    VideoMsg msg = (VideoMsg) v.getTag();
                    listener.onClick(msg, progressView, playIcon, previewUrl, position);
                }
            }
        });
    }
}

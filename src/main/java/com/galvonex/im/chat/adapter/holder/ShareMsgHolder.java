/*
 * Renders a shared app-link message as a card with a title, an optional app-name footer and one of
 * three body styles chosen by customStyle. The constructor finds all views and computes maxWidth
 * once from the screen width; bindAppShare parses the message, fills the title and footer, stores
 * the message as the tappable layout's tag, hides every body view and then shows only those the
 * chosen style needs. Style 1 shows an icon with primary and secondary text, style 2 an icon plus
 * a large picture fitted to maxWidth, and any other value plain content text with an app image.
 */
package com.galvonex.im.chat.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.image.ImageTransformations;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.im.chat.entity.ShareMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.listener.ShareMsgListeners;
import com.galvonex.utils.ScreenUtils;

public class ShareMsgHolder extends BaseViewHolder {

    /**
     * itemView holds the share_msg_layout child found in the constructor, not the row view passed
     * in; it is the view that receives taps.
     */
    private View shareContainer, itemView;
    private ImageView shareAppImage;
    private TextView shareTitle, shareContent, footerText, primaryContent, secondaryContent;
    private ImageView footerLogo, smallIcon, contentIcon;
    private View topLine;
    private ShareMsgListeners.ShareMsgListener clickListener;
    /**
     * Widest a style 2 content picture may be drawn, in pixels.
     */
    private int maxWidth;
    private Activity activity;

    public ShareMsgHolder(Activity activity, View itemView, ShareMsgListeners.ShareMsgListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        this.activity = activity;

        shareContainer = itemView.findViewById(R.id.chatcontent_share_app);
        shareAppImage = (ImageView) itemView.findViewById(R.id.share_app_img);

        shareTitle = (TextView) itemView.findViewById(R.id.share_title);
        shareContent = (TextView) itemView.findViewById(R.id.share_content);
        footerText = (TextView) itemView.findViewById(R.id.chatting_share_footer_text);
        footerLogo = (ImageView) itemView.findViewById(R.id.chatting_share_footer_logo);

        smallIcon = (ImageView) itemView.findViewById(R.id.smallIcon);
        primaryContent = (TextView) itemView.findViewById(R.id.primaryContent);
        secondaryContent = (TextView) itemView.findViewById(R.id.secondaryContent);
        contentIcon = (ImageView) itemView.findViewById(R.id.contentIcon);
        topLine = itemView.findViewById(R.id.top_line);
        this.itemView = itemView.findViewById(R.id.share_msg_layout);
        // Screen width minus 140dp of margin; for example a 1080px-wide screen where 140dp is
        // 420px gives 660px.
        maxWidth = ScreenUtils.getScreenWidth(activity) - DensityUtils.dipToPx(activity, 140.0f);
    }

    public void bindAppShare(ShareMsg shareMsg) {
        // Without a message or its paramJson the method returns before touching any view, so the
        // row keeps what it showed last.
        if (shareMsg == null || shareMsg.paramJson == null) {
            return;
        }
        shareContainer.setVisibility(View.VISIBLE);

        shareMsg.parseParam();

        shareTitle.setText(TextUtils.isEmpty(shareMsg.title) ? "" : shareMsg.title);

        // 分享appName
        if (!StringUtils2.isBlank(shareMsg.appName)) {
            footerText.setVisibility(View.VISIBLE);
            footerLogo.setVisibility(View.VISIBLE);
            footerText.setText("" + shareMsg.appName);
        } else {
            footerText.setVisibility(View.GONE);
            footerLogo.setVisibility(View.GONE);
            footerText.setText(R.string.app_link);
        }

        itemView.setTag(shareMsg);

        // A new listener is set on each bind; it reads the message back from the view's tag at tap
        // time rather than using the shareMsg parameter.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    ShareMsg shareMsg = (ShareMsg) v.getTag();
                    clickListener.onClick(shareMsg);
                }
            }
        });

        // Rows are reused across styles, so every body view is hidden first and each branch turns
        // on only its own views.
        smallIcon.setVisibility(View.GONE);
        primaryContent.setVisibility(View.GONE);
        secondaryContent.setVisibility(View.GONE);
        shareContent.setVisibility(View.GONE);
        shareAppImage.setVisibility(View.GONE);
        contentIcon.setVisibility(View.GONE);
        topLine.setVisibility(View.GONE);

        //扩展样式 1有标题和副标题以及图标 2有个大的图片以及图标
        if (shareMsg.customStyle == 1) {
            topLine.setVisibility(View.VISIBLE);
            smallIcon.setVisibility(View.VISIBLE);
            primaryContent.setVisibility(View.VISIBLE);
            secondaryContent.setVisibility(View.VISIBLE);

            // Primary and secondary text were made visible above and are hidden again here when
            // empty, so an empty line takes no space.
            if (!TextUtils.isEmpty(shareMsg.primaryContent)) {
                primaryContent.setVisibility(View.VISIBLE);
                primaryContent.setText(shareMsg.primaryContent);
            } else {
                primaryContent.setVisibility(View.GONE);
                primaryContent.setText("");
            }

            if (!TextUtils.isEmpty(shareMsg.appParamContent)) {
                secondaryContent.setVisibility(View.VISIBLE);
                secondaryContent.setText(shareMsg.appParamContent);
            } else {
                secondaryContent.setVisibility(View.GONE);
                secondaryContent.setText("");
            }

            // common_img_place_pic is passed as the placeholder for the thumbUrl icon.
            ImageLoader.loadAppIconImage(activity, R.drawable.common_img_place_pic, shareMsg.thumbUrl, smallIcon);

        } else if (shareMsg.customStyle == 2) {
            topLine.setVisibility(View.VISIBLE);
            smallIcon.setVisibility(View.VISIBLE);

            ImageLoader.loadAppIconImage(activity, R.drawable.common_img_place_pic, shareMsg.thumbUrl, smallIcon);

            contentIcon.setVisibility(View.VISIBLE);
            // Loads the content picture once, passing 100dp and maxWidth as sizes; when its size
            // is known the callback loads the same URL again with a FitWidthTransformation at this
            // holder's maxWidth and FIT_XY scaling.
            ImageLoader.loadImageSizeCallback(activity,
                    shareMsg.contentUrl,
                    contentIcon,
                    false,
                    DensityUtils.dipToPx(activity, 100.0f),
                    maxWidth,
                    new ImageLoader.SizeCallback() {
                        @Override
                        public void onSizeReady(int width, int height, int maxWidth, int maxHeight) {
                            ImageTransformations.FitWidthTransformation centerFitWidth =
                                    new ImageTransformations.FitWidthTransformation(activity, ShareMsgHolder.this.maxWidth, true);
                            ImageLoader.loadLocalOrRemoteImageWithTransforms(activity,
                                    shareMsg.contentUrl,
                                    null,
                                    contentIcon,
                                    R.drawable.common_img_place_pic,
                                    new Transformation[]{centerFitWidth});
                            contentIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    });

        } else {
            // Default style, used for any customStyle other than 1 or 2, including 0.
            shareContent.setVisibility(View.VISIBLE);
            shareAppImage.setVisibility(View.VISIBLE);
            shareContent.setText(TextUtils.isEmpty(shareMsg.appParamContent) ? "" : shareMsg.appParamContent);

            // Only lightAppId "10137" with a title containing the reward_im text gets the bundled
            // reward_gif, loaded without caching; a null title skips this check and falls through
            // to the thumbnail.
            if (TextUtils.equals(shareMsg.lightAppId, "10137") && shareMsg.title != null && shareMsg.title.contains(activity.getString(R.string.reward_im))) {
                ImageLoader.loadResourceNoCache(activity, R.drawable.reward_gif,
                        shareAppImage, R.drawable.common_img_place_pic);
            } else {
                String thumUrl = shareMsg.thumbUrl;
                ImageLoader.loadAppIconImage(activity, R.drawable.common_img_place_pic, thumUrl, shareAppImage);
            }
        }
    }
}

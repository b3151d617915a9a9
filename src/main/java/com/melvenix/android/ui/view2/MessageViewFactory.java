/*
 * Builds the body and side (addition) views of one chat message into two containers the caller
 * supplies, reusing old views instead of inflating new ones. Each createView call first strips
 * both containers and drops their children into three pools keyed by layout root id. It then picks
 * a layout from the bit flags in the message's attachment type: voice, location, or a stacked
 * combination of text, photo, video and file parts. A sending or failure status view is added
 * last. The one shared instance owns the pools, so views freed for one message are handed out
 * again on the next call.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrirex.imagechoose.naming.ImageLoadingListener;
import com.hqy.yzj.R;
import com.melvenix.android.domain.Attachment;
import com.melvenix.android.domain.ChatMessage;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.SystemUtils;

import java.util.ArrayList;

public class MessageViewFactory {
    /**
     * Set lazily by getInstance; with a single instance the three pools are shared by every
     * caller.
     */
    public static MessageViewFactory instance;

    private MessageViewFactory() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static MessageViewFactory getInstance() {
        if (instance == null) {
            instance = new MessageViewFactory();
        }
        return instance;
    }

    /**
     * Five localized labels read once when the class loads; isSpecialLabel matches message text
     * against them so such text can be hidden beside a photo, video or file.
     */
    public static final String labelSpecialFirst = SystemUtils.getString2(R.string.ext_287);
    public static final String labelSpecialSecond = SystemUtils.getString2(R.string.ext_288);
    public static final String labelSpecialThird = SystemUtils.getString2(R.string.ext_289);
    public static final String labelSpecialFourth = SystemUtils.getString2(R.string.ext_290);
    public static final String labelSpecialFifth = SystemUtils.getString2(R.string.ext_292);
    /**
     * Pool for the combination root and the text part; both share this list and are told apart by
     * view id.
     */
    private ArrayList<View> recycledTextViews = new ArrayList<>();
    /**
     * Pool for the photo, video and file parts of a combination message.
     */
    private ArrayList<View> recycledFileViews = new ArrayList<>();
    /**
     * Pool for the location layout, both voice layouts and the three addition views (progress,
     * status image, voice duration).
     */
    private ArrayList<View> recycledMediaViews = new ArrayList<>();
    /**
     * Drives the video thumbnail. The thumbnail ImageView's plain tag holds its enclosing video
     * item view, set in createView, and that is how the play icon is found.
     */
    private ImageLoadingListener imageLoadCallback = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // While loading, the video placeholder is shown centred without cropping and the play
            // icon is hidden so it does not sit over a blank image.
            View parentLayout = (View) view.getTag();
            ImageView imageView = (ImageView) view;
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.dm_img_forvideo_normal);
            View playView = parentLayout.findViewById(R.id.session_message_content_combination_video_logo);
            playView.setVisibility(View.INVISIBLE);
        }

        // A failed load leaves the placeholder and the hidden play icon set by onLoadingStarted.
        @Override
        public void onLoadingFailed(String imageUri, View view) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Once the thumbnail arrives, the play icon is revealed and the bitmap fills the frame
            // cropped.
            View parentLayout = (View) view.getTag();
            View playView = parentLayout.findViewById(R.id.session_message_content_combination_video_logo);
            playView.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) view;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(loadedImage);
        }
    };

    //回收方法总入口
    private void recycleViews(ViewGroup contentRootLayout, ViewGroup additionRootLayout) {
        // createView leaves one root in each container, so only child 0 is inspected; any other
        // children are detached by removeAllViews without being pooled.
        if (contentRootLayout != null && contentRootLayout.getChildCount() > 0) {
            View right = contentRootLayout.getChildAt(0);
            int Id = right.getId();
            switch (Id) {
                // A combination root is pooled together with its parts; the parts are walked from
                // the last down to index 1, so child 0 is detached below without being pooled.
                case R.id.session_message_content_combination_ll_root:
                    //组合子村被回收
                    LinearLayout linearLayout = (LinearLayout) right;//根部LinearLayout
                    recycleView(Id, right);
                    for (int i = linearLayout.getChildCount() - 1; i > 0; i--) {
                        View view = linearLayout.getChildAt(i);
                        int childId = view.getId();
                        recycleView(childId, view);
                    }
                    // Parts must lose their parent before createView can add them to another
                    // combination root, because a view that still has a parent cannot be added
                    // again.
                    linearLayout.removeAllViews();
                    break;
                case R.id.session_message_content_location_ll_root:
                case R.id.session_message_content_voice_me_fl_root:
                case R.id.session_message_content_voice_other_fl_root:
                    recycleView(Id, right);
                    break;
            }
            // Detaching the root lets it be reused under a different container; a root whose id is
            // not listed in the switch is removed here but not pooled.
            contentRootLayout.removeAllViews();
        }
        if (additionRootLayout != null && additionRootLayout.getChildCount() > 0) {
            View right = additionRootLayout.getChildAt(0);
            int Id = right.getId();
            switch (Id) {
                case R.id.session_message_content_additionn_progress_pg_root:
                case R.id.session_message_content_additionn_image_ig_root:
                case R.id.session_message_content_additionn_voice_root:
                    recycleView(Id, right);
                    break;
            }
            additionRootLayout.removeAllViews();
        }
    }

    /**
     * Files a view into the pool for its id; an id outside the listed cases is not pooled.
     */
    private void recycleView(int Id, View view) {
        switch (Id) {
            case R.id.session_message_content_combination_text_tv_root:
            case R.id.session_message_content_combination_ll_root:
                //组合子村被回收
                recycledTextViews.add(view);
                break;
            case R.id.session_message_content_combination_photo_fl_root:
            case R.id.session_message_content_combination_video_fl_root:
            case R.id.session_message_content_combination_file_ll_root:
                //组合子村被回收
                recycledFileViews.add(view);
                break;
            case R.id.session_message_content_location_ll_root:
            case R.id.session_message_content_voice_me_fl_root:
            case R.id.session_message_content_voice_other_fl_root:
            case R.id.session_message_content_additionn_progress_pg_root:
            case R.id.session_message_content_additionn_image_ig_root:
            case R.id.session_message_content_additionn_voice_root:
                //组合子村被回收
                recycledMediaViews.add(view);
                break;
        }
    }

    /**
     * Removes and returns the first pooled view whose id equals Id, or null when there is none, in
     * which case callers inflate a fresh layout. The id check is needed because each pool mixes
     * several layouts.
     */
    private View obtainRecycledView(int Id) {
        ArrayList<View> results = null;
        switch (Id) {
            case R.id.session_message_content_combination_text_tv_root:
            case R.id.session_message_content_combination_ll_root:
                results = recycledTextViews;
                break;
            case R.id.session_message_content_combination_photo_fl_root:
            case R.id.session_message_content_combination_video_fl_root:
            case R.id.session_message_content_combination_file_ll_root:
                results = recycledFileViews;
                break;
            case R.id.session_message_content_location_ll_root:
            case R.id.session_message_content_voice_me_fl_root:
            case R.id.session_message_content_voice_other_fl_root:
            case R.id.session_message_content_additionn_progress_pg_root:
            case R.id.session_message_content_additionn_image_ig_root:
            case R.id.session_message_content_additionn_voice_root:
                results = recycledMediaViews;
                break;
        }
        for (int i = 0; i < results.size(); i++) {
            View view = results.get(i);
            if (view.getId() == Id) {
                return results.remove(i);
            }
        }
        return null;
    }

    /**
     * Fills viewRoot with the message body and additionRoot with a duration or status view. It
     * always returns null, so the results live only in the two containers, and nothing happens
     * unless both containers are non-null.
     */
    public View createView(Context mContext, ViewGroup viewRoot, ViewGroup additionRoot
            , ChatMessage message, View.OnClickListener resendListener
            , View.OnClickListener contentListener, View.OnClickListener longContentListener) {
        if (viewRoot != null && additionRoot != null) {
            // Earlier views in both containers go back to the pools first, so they can be handed
            // out again in this same call.
            recycleViews(viewRoot, additionRoot);
            // Voice is tested before location, so a value with both 2 and 0x20 set renders as
            // voice. Values with neither, such as 1 from createTextMessage, fall to the
            // combination layout, where several parts can stack: 0x18 gives a photo followed by a
            // video.
            int attachType = message.mAttachmentType;
            // 语音消息
            if ((attachType & 2) > 0) {
                View baseView;
                // Outgoing and incoming voice use separate layouts with right- and left-facing
                // icons.
                if (message.getType() == ChatMessage.SenderType.ME) {
                    baseView = obtainRecycledView(R.id.session_message_content_voice_me_fl_root);
                    if (baseView == null) {
                        baseView = LayoutInflater.from(mContext)
                                .inflate(R.layout.session_message_content_voice_me_item, null);
                        // Layout params are set only on fresh inflation; pooled views keep the
                        // params from their first use.
                        baseView.setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    }

                    ImageView imageView = (ImageView) baseView.findViewById(R.id.session_message_content_voice_me_imageview);
                    // NORMAL shows a still icon frame; any other play state runs the wave
                    // animation.
                    if (message.mSign == ChatMessage.PlayState.NORMAL) {
                        imageView.setImageResource(R.drawable.message_voice_play_right_3);
                    } else {
                        // A pooled view may still be animating for an earlier message, so that
                        // animation is stopped and the drawable cleared before the new one is
                        // loaded and started.
                        Drawable drawable = imageView.getDrawable();
                        if (drawable instanceof AnimationDrawable) {
                            ((AnimationDrawable) drawable).stop();
                            imageView.setImageDrawable(null);
                        }

                        // The cast after setImageResource relies on this resource being an
                        // animation drawable.
                        imageView.setImageResource(R.drawable.animation_voice_play_right);
                        ((AnimationDrawable) imageView.getDrawable()).start();
                    }
                } else {
                    baseView = obtainRecycledView(R.id.session_message_content_voice_other_fl_root);
                    if (baseView == null) {
                        baseView = LayoutInflater.from(mContext)
                                .inflate(R.layout.session_message_content_voice_other_item, null);
                        baseView.setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    }

                    ImageView imageView = (ImageView) baseView.findViewById(R.id.session_message_content_voice_other_imageview);
                    if (message.mSign == ChatMessage.PlayState.NORMAL) {
                        imageView.setImageResource(R.drawable.message_voice_play_left_3);
                    } else {
                        Drawable drawable = imageView.getDrawable();
                        if (drawable instanceof AnimationDrawable) {
                            ((AnimationDrawable) drawable).stop();
                            imageView.setImageDrawable(null);
                        }

                        imageView.setImageResource(R.drawable.animation_voice_play_left);
                        ((AnimationDrawable) imageView.getDrawable()).start();
                    }
                }
                viewRoot.addView(baseView);

                // The first attachment is read without a size check, so a voice message needs at
                // least one attachment.
                Attachment soundAttachment = message.mAttachments.get(0);

                // The duration badge appears only for a positive file time.
                if (soundAttachment.getFileTime() > 0) {
                    View additionView = obtainRecycledView(R.id.session_message_content_additionn_voice_root);
                    if (additionView == null) {
                        additionView = LayoutInflater.from(mContext)
                                .inflate(R.layout.session_message_content_addition_voice_item, null);
                    }
                    TextView txt = (TextView) additionView.findViewById(R.id.session_message_content_additionn_voice_text);
                    // Integer division by 1000 plus a trailing double quote: a file time of 15300
                    // shows as 15".
                    txt.setText(String.format("%d\"", soundAttachment.getFileTime() / 1000));
                    ImageView img = (ImageView) additionView.findViewById(R.id.session_message_content_additionn_voice_imageview);
                    // The unread dot is set both ways so a pooled badge does not keep the previous
                    // message's state.
                    img.setVisibility(message.mUnread ? View.VISIBLE : View.INVISIBLE);
                    additionRoot.addView(additionView);
                }
            } else if ((attachType & 0x20) > 0) {
                // 位置消息
                int mapRadius = mContext.getResources().getDisplayMetrics().widthPixels / 2;
                // Half the screen width in pixels serves as both sides of the square map; a 1080
                // px wide screen asks for a 540 by 540 static map.
                String staticMapUrl = com.galvonex.checkin.CheckinLocationUtils.buildStaticMapUrl(new com.galvonex.checkin.domain.KDLocation(message.getLat(), message.getLon()), mapRadius, mapRadius);
                View baseView = obtainRecycledView(R.id.session_message_content_location_ll_root);
                if (baseView == null) {
                    baseView = LayoutInflater.from(mContext)
                            .inflate(R.layout.session_message_content_location_item, null);
                    baseView.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                    // Only fresh views get sized: the map is mapRadius square, and the caption is
                    // mapRadius wide and pinned to the bottom.
                    View imageView = baseView.findViewById(R.id.session_message_content_location_imageview);
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(mapRadius, mapRadius, Gravity.CENTER));

                    View textView = baseView.findViewById(R.id.session_message_content_location_featuretext);
                    textView.setLayoutParams(new FrameLayout.LayoutParams(mapRadius, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                }
                TextView textView = (TextView) baseView.findViewById(R.id.session_message_content_location_featuretext);
                textView.setText(message.getFeatureName());

                ImageView imageView = (ImageView) baseView.findViewById(R.id.session_message_content_location_imageview);
                // The URL goes into the plain tag before loading begins.
                imageView.setTag(staticMapUrl);
                ImageLoader.loadImageWithScaleTypes(mContext, staticMapUrl, imageView, R.drawable.dm_img_forlocation_normal, ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_CROP);

                viewRoot.addView(baseView);
            } else {
                // A pooled combination root arrives empty because recycleViews removed its parts.
                View baseView = obtainRecycledView(R.id.session_message_content_combination_ll_root);
                if (baseView == null) {
                    baseView = LayoutInflater.from(mContext)
                            .inflate(R.layout.session_message_content_combination_item, null);
                    baseView.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                }

                // Text is shown when it is not blank and either it is not one of the special
                // labels or no photo, video or file bit is set. A special label with type 0x10
                // shows only the photo, while the same label with type 1 shows as text.
                String text = message.getText();
                // 0x10 图片, 8 视频, 4 文件
                if (!DensityUtils.isBlank(text) && (!isSpecialLabel(text)
                        || (attachType & 0x10) <= 0 && (attachType & 8) <= 0 && (attachType & 4) <= 0)) {
                    HighLightTextView textView = (HighLightTextView) obtainRecycledView(R.id.session_message_content_combination_text_tv_root);
                    if (textView == null) {
                        textView = (HighLightTextView) LayoutInflater.from(mContext)
                                .inflate(R.layout.session_message_content_combination_text_item, null);
                    }

                    // Only ME and OTHER set colors; any other sender type keeps whatever colors a
                    // pooled text view already had.
                    if (ChatMessage.SenderType.ME == message.getType()) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.fc6));
                        textView.setLinkTextColor(mContext.getResources().getColor(R.color.fc6));
                    } else if (ChatMessage.SenderType.OTHER == message.getType()) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.fc1));
                        textView.setLinkTextColor(mContext.getResources().getColor(R.color.high_text_color));
                    }

                    // The pattern passed to EmojiHelper matches bracketed runs with no whitespace,
                    // shortest first, such as [smile].
                    textView.setText(EmojiHelper.buildEmojiText(mContext, text, "\\[\\S*?\\]"), "", "");
                    ((LinearLayout) baseView).addView(textView);
                }
                View imageView;
                // Parts are appended in a fixed order: text, photo, video, file.
                if ((attachType & 0x10) > 0) {
                    imageView = obtainRecycledView(R.id.session_message_content_combination_photo_fl_root);
                    if (imageView == null) {
                        imageView = LayoutInflater.from(mContext)
                                .inflate(R.layout.session_message_content_combination_photo_item, null);
                    }
                    ImageView img = (ImageView) imageView.findViewById(R.id.session_message_content_combination_photo_imageview);
                    String imageUrl = message.mPhotos.get(0).original_pic;
                    if (imageUrl != null && imageUrl.startsWith("/")) {
                        imageUrl = String.format("file://%s", imageUrl);
                    }

                    // The plain tag carries the URL and the keyed tag carries the message.
                    img.setTag(imageUrl);
                    img.setTag(R.id.session_message_tag_key, message);
                    ImageLoader.loadImageWithScaleTypes(mContext, imageUrl, img, R.drawable.dm_img_forpic_normal, ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_CROP);
                    // The more marker is set to visible or gone on every call, since the view may
                    // be pooled.
                    if (message.mPhotos.size() > 1) {
                        imageView.findViewById(R.id.session_message_content_combination_photo_more).setVisibility(View.VISIBLE);
                    } else {
                        imageView.findViewById(R.id.session_message_content_combination_photo_more).setVisibility(View.GONE);
                    }
                    ((LinearLayout) baseView).addView(imageView);
                }

                if ((attachType & 8) > 0) {
                    imageView = obtainRecycledView(R.id.session_message_content_combination_video_fl_root);
                    if (imageView == null) {
                        imageView = LayoutInflater.from(mContext)
                                .inflate(R.layout.session_message_content_combination_video_item, null);
                    }

                    // Like voice, the video reads the first attachment, so at least one is
                    // required.
                    Attachment videoAttach = message.mAttachments.get(0);

                    ImageView videoImageView = (ImageView) imageView.findViewById(R.id.session_message_content_combination_video_imageview);
                    String videoThumbUrl = videoAttach.getThumbUrl();
                    if (videoThumbUrl != null && videoThumbUrl.startsWith("/")) {
                        videoThumbUrl = String.format("file://%s", videoThumbUrl);
                    }
                    // imageLoadCallback depends on these tags: the thumbnail's plain tag must be
                    // the video item view so that the play icon can be looked up from it.
                    imageView.setTag(videoThumbUrl);
                    videoImageView.setTag(imageView);
                    videoImageView.setTag(R.id.session_message_tag_key, message);
                    ImageLoader.loadImageWithCallbackDefault(videoImageView.getContext(), videoThumbUrl, videoImageView, R.drawable.no_photo, imageLoadCallback);
                    ((LinearLayout) baseView).addView(imageView);
                }

                if ((attachType & 4) > 0) {
                    imageView = obtainRecycledView(R.id.session_message_content_combination_file_ll_root);
                    if (imageView == null) {
                        imageView = LayoutInflater.from(mContext)
                                .inflate(R.layout.session_message_content_combination_file_item, null);
                    }
                    // The file icon carries the message in its keyed tag, and the caption is
                    // formatted with the total attachment count.
                    View view = imageView.findViewById(R.id.session_message_content_combination_file_imageview);
                    view.setTag(R.id.session_message_tag_key, message);

                    TextView numText = (TextView) imageView.findViewById(R.id.session_message_content_combination_file_numtext);
                    numText.setText(String.format(mContext.getString(R.string.ext_291), message.mAttachments.size()));
                    ((LinearLayout) baseView).addView(imageView);
                }
                viewRoot.addView(baseView);
            }
            // States 4 and 2 get no status view and 3 shows the failure icon. Every other value,
            // such as 1 from createTextMessage, shows a progress spinner.
            int status = message.getMsgState();
            View statusView;
            if (status != 4 && status != 2) {
                // Clears additionRoot again, so a voice duration badge added above is pooled and
                // replaced by the status view.
                recycleViews(null, additionRoot);
                // 3 表示发送失败
                if (status == 3) {
                    statusView = obtainRecycledView(R.id.session_message_content_additionn_image_ig_root);
                    if (statusView == null) {
                        statusView = LayoutInflater.from(mContext)
                                .inflate(R.layout.session_message_content_addition_image_item, null);
                    }
                    ImageView imageView = (ImageView) statusView;
                    imageView.setImageResource(R.drawable.message_tip_failure);
                } else {
                    statusView = obtainRecycledView(R.id.session_message_content_additionn_progress_pg_root);
                    if (statusView == null) {
                        statusView = LayoutInflater.from(mContext)
                                .inflate(R.layout.session_message_content_addition_progress_item, null);
                        // The spinner size comes from a dimension resource and is applied only
                        // when the view is inflated fresh.
                        int progressSize = (int) mContext.getResources().getDimension(R.dimen.session_message_item_progresssize);
                        statusView.setLayoutParams(new FrameLayout.LayoutParams(progressSize, progressSize));
                    }
                }
                additionRoot.addView(statusView);
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive comparison against the five labels; a null text gives false.
     */
    public static boolean isSpecialLabel(String text) {
        return labelSpecialFirst.equals(text) || labelSpecialSecond.equals(text)
                || labelSpecialFourth.equals(text) || labelSpecialFifth.equals(text) || labelSpecialThird.equals(text);
    }
}

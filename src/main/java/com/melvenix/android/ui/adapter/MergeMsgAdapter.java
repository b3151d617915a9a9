/*
 * Fills a list of merged messages, choosing per row by media type between an image, an app or file
 * card, a voice bubble or emoji-and-link text, and routing taps to a detail screen, an image
 * gallery or voice playback. getView binds rows through recycled ViewHolders and records voice
 * rows in holderByMsgId by media id. One VoicePlayHandler is both the click listener of every
 * voice bubble and the playback listener, and it looks holders up in that map to animate icons and
 * show progress. When a voice ends, the handler plays the next voice below it. The context must be
 * an Activity, since several paths cast it.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.TodoMessage2;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.activity.TagDetailsActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.truba.touchgallery.model.PhotoInfo;

public class MergeMsgAdapter extends BaseAdapter {
    private Context mContext;
    private List<TodoMessage2> items;
    /**
     * One shared instance serves every row's voice bubble and every playback started from this
     * list.
     */
    private VoicePlayHandler voiceHandler;
    /**
     * Entries are only added, never removed, so a key can point at a holder since recycled for
     * another row; readers compare holder.msgId to the key before trusting it.
     */
    private Map<String, ViewHolder> holderByMsgId = new HashMap<String, ViewHolder>();
    /**
     * Pixel widths set by each ViewHolder constructor from 150 dp and 40 dp; they stay 0 until the
     * first holder is made, which getView does before any voice row is sized.
     */
    private int maxVoiceWidth = 0;
    private int minVoiceWidth = 0;

    public MergeMsgAdapter(Context context, List<TodoMessage2> items) {
        mContext = context;
        this.items = items;
        voiceHandler = new VoicePlayHandler();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Reuses the holder stored as the view's tag; every view it shows is reset below, since a
        // recycled row still carries the previous message's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.merge_msg_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TodoMessage2 item = items.get(position);

        //默认播放图标
        holder.voicePicView.setBackgroundResource(R.drawable.message_voice_play_right_flip_3);
        //判断语音播放状态
        String msgId = VoicePlayer.getCurrentMsgId();
        // The icon is reset to the static image first so a recycled row never keeps another
        // message's animation; only the row whose media id matches VoicePlayer's current id gets a
        // running animation.
        if (msgId != null && item.media != null && msgId.equals(item.media.msgId)) {
            holder.voicePicView.setBackgroundResource(R.drawable.animation_merge_voice_play);
            if (holder.voicePicView.getBackground() instanceof AnimationDrawable) {
                ((AnimationDrawable) (holder.voicePicView.getBackground())).start();
            }
        } else {
            //停止播放
            if (holder.voicePicView.getBackground() instanceof AnimationDrawable && ((AnimationDrawable) (holder.voicePicView.getBackground())).isRunning()) {
                // Otherwise a running animation is set to frame index 2 and stopped.
                if (holder.voicePicView.getBackground() instanceof AnimationDrawable) {
                    ((AnimationDrawable) (holder.voicePicView.getBackground())).selectDrawable(2);
                    ((AnimationDrawable) (holder.voicePicView.getBackground())).stop();
                }
            }
        }

        ImageLoader.loadDefaultImage(mContext, item.headUrl, holder.avatarView);
        holder.ownerView.setText(item.title);

        //时间
        String time = DateFormats.formatFriendlyDate(DateFormats.formatMillis(item.updateTime));
        // A date that formats to today's label is shown as a clock time instead, and an empty
        // result falls back to the unknown-time string.
        String time_today = MelvenixApplication.getContext().getString(R.string.todonotice_title_time_today);
        if (TextUtils.isEmpty(time)) {
            time = MelvenixApplication.getContext().getString(R.string.todonotice_title_unknow);
        } else if (!TextUtils.isEmpty(time_today) && time_today.equals(time)) {
            time = DateFormats.formatTime(DateFormats.formatMillis(item.updateTime));
        }
        holder.timeView.setText(time);
        if (item.media != null) {
            // One of the image, app card and voice views is shown for types 2, 3 and 4; the text
            // view is turned on here and each of those cases hides it again, so only other types
            // show text.
            holder.imageView.setVisibility(item.media.type == 2 ? View.VISIBLE : View.GONE);
            holder.appView.setVisibility(item.media.type == 3 ? View.VISIBLE : View.GONE);
            holder.voiceLayout.setVisibility(item.media.type == 4 ? View.VISIBLE : View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            switch (item.media.type) {
                case 2:
                    final ViewHolder holderRef = holder;
                    holder.contentView.setVisibility(View.GONE);
                    String downloadUrl = item.media.imgUrl;
                    if (downloadUrl != null) {
                        // Adds w280 with '&' when the URL already has a query and with '?'
                        // otherwise, e.g. "a/b.jpg" becomes "a/b.jpg?w280". A null URL reaches the
                        // loader unchanged.
                        downloadUrl = downloadUrl.contains("?") ? downloadUrl + "&w280" : downloadUrl + "?w280";
                    }
                    ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // Height is fixed to the dp120 dimension while width wraps the loaded bitmap.
                    layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.dp120);
                    holder.imageView.setLayoutParams(layoutParams);
                    holder.imageView.layout(0, 0, 0, 0);
                    // The placeholder shows while the bitmap loads; setResource then puts the
                    // decoded bitmap on the same image view through holderRef.
                    com.bumptech.glide.Glide.with(mContext).load(downloadUrl).asBitmap()
                            .placeholder(R.drawable.common_img_place_pic).into(new com.bumptech.glide.request.target.ImageViewTarget(holder.imageView) {
                        @Override
                        protected void setResource(Object o) {
                            n((Bitmap) o);
                        }

                        protected void n(Bitmap resource) {
                            holderRef.imageView.setImageBitmap(resource);
                        }
                    });
                    break;
                case 3:
                    holder.contentView.setVisibility(View.GONE);
                    holder.appTitle.setText(item.media.header);
                    holder.appDescription.setText(item.media.text);
                    holder.appDescription.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(item.media.icon)) {
                        if (item.media.icon.startsWith("drawable://")) {
                            int localResId = Integer.parseInt(item.media.icon.substring("drawable://".length()));
                            ImageLoader.loadResourceImageWithPlaceholder(mContext, localResId, holder.appIcon, R.drawable.mark_tip_link);
                        } else if (item.media.icon.startsWith("http")) {
                            ImageLoader.loadTransformedImageFade(mContext, item.media.icon, holder.appIcon, R.drawable.mark_tip_link, true, ImageLoader.cornersRadius);
                        } else {
                            holder.appIcon.setImageResource(ImageUtils.getFileTipResId(item.media.icon, false));
                            // In the file-icon case the text field is formatted as a byte size,
                            // and the description is hidden when that gives an empty string.
                            String text1 = StringUtils2.formatBytes(item.media.text);
                            if (TextUtils.isEmpty(text1)) {
                                holder.appDescription.setVisibility(View.GONE);
                            } else {
                                holder.appDescription.setVisibility(View.VISIBLE);
                                holder.appDescription.setText(text1);
                            }
                        }
                    } else {
                        ImageLoader.loadTransformedImageFade(mContext, item.media.icon, holder.appIcon, R.drawable.mark_tip_link, true, ImageLoader.cornersRadius);
                    }
                    break;
                case 4:
                    // Recording the holder under the media id lets VoicePlayHandler find this row
                    // later; overwriting holder.msgId makes any older map entry for this holder
                    // stop matching.
                    holder.msgId = item.media.msgId;
                    holderByMsgId.put(item.media.msgId, holder);
                    holder.contentView.setVisibility(View.GONE);
                    holder.voiceSecondsView.setText(item.media.length + "\"");
                    // Width grows as length*(122-length), scaled so about 61 seconds reaches
                    // maxVoiceWidth, and never drops below minVoiceWidth; lengths of 122 or more
                    // give zero or less, so the minimum applies. With maxVoiceWidth 300 and 10
                    // seconds: 300*112*10/3660 = 91 after integer division, then 30 is added
                    // below, giving 121.
                    int width = Math.max(maxVoiceWidth * (122 - item.media.length) * item.media.length / 3660, minVoiceWidth);
                    LinearLayout.LayoutParams layoutParams0 = (LinearLayout.LayoutParams) holder.voiceBubble.getLayoutParams();
                    layoutParams0.width = width + 30;
                    holder.voiceBubble.setLayoutParams(layoutParams0);
                    // The tag carries the message to VoicePlayHandler.onClick.
                    holder.voiceBubble.setTag(item);
                    holder.voiceBubble.setOnClickListener(voiceHandler);
                    break;
                default:
                    // Clears any click listener a recycled row may have left on the text view.
                    holder.contentView.setOnClickListener(null);
                    String text0 = item.media.text;
                    // The pattern matches the shortest bracketed runs without whitespace, such as
                    // "[smile]", which EmojiHelper turns into emoji spans.
                    SpannableString span = EmojiHelper.buildEmojiText(mContext, text0, "\\[\\S*?\\]");
                    ActivityUtils.linkifyTextWithFlag((Activity) mContext, holder.contentView, span, null, null, null, R.color.fc8, R.color.high_text_color, R.color.high_text_color, false);
                    break;
            }
        } else {
            // Without media, none of the content views is shown, leaving only avatar, title and
            // time.
            holder.contentView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.appView.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.GONE);
        }
        // A new listener is set on each bind so the captured item matches the row now shown.
        holder.appView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == null || item.media == null) {
                    return;
                }
                // Type 3 cards are tracked and opened through their uri; any other type opens
                // TagDetailsActivity with the whole message serialized into the bundle.
                switch (item.media.type) {
                    case 3:
                        TrackUtils.reportSimple("merge_chatlog_open_app");
                        TodoMessage2.checkJumpUri((Activity) mContext, item.media.uri, item.media.sendTime);
                        break;
                    default:
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bundle_key_chatRecord", item);
                        IntentHelper.startActivityWithExtras(mContext, TagDetailsActivity.class, bundle);
                        break;
                }
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the gallery list from every type-2 item with a non-empty imgUrl, in list
                // order; min counts images seen so far and max ends as the tapped image's index
                // among them. For items [text, image A, voice, image B], tapping B gives min 2 and
                // max 1.
                ArrayList<PhotoInfo> phototsInfo = new ArrayList<PhotoInfo>();
                int max = 0;
                int min = 0;
                for (int i = 0; i < items.size(); i++) {
                    TodoMessage2 stack_item = items.get(i);
                    if (stack_item != null && stack_item.media != null && stack_item.media.type == 2 && !TextUtils.isEmpty(stack_item.media.imgUrl)) {
                        min++;
                        if (TextUtils.equals(item.id, stack_item.id)) {
                            max = min - 1;
                        }
                        PhotoInfo photoInfo = new PhotoInfo();
                        photoInfo.fromServer = 1;
                        String[] urlArray = stack_item.media.imgUrl.split("/");
                        // The server id is the last path segment of imgUrl.
                        photoInfo.idOnServer = urlArray[urlArray.length - 1];
                        photoInfo.msgId = stack_item.sourceId;
                        try {
                            // A missing or non-numeric size becomes 0 rather than stopping the
                            // gallery launch.
                            photoInfo.mSize = Long.parseLong(stack_item.media.size);
                        } catch (Exception e) {
                            photoInfo.mSize = 0;
                        }
                        phototsInfo.add(photoInfo);
                    }
                }
                MultiImagesFrameActivity.launchWithGroupAndColleague((Activity) mContext, null, phototsInfo, max, true, null, true);
            }
        });
        // The divider is hidden above the first row only.
        if (position == 0) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        holder.ringView.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Caches one row's child views; msgId is the media id of the voice message last bound to it,
     * or null if it never showed one.
     */
    protected class ViewHolder {
        private String msgId;

        private ImageView avatarView;
        private TextView ownerView;
        private TextView timeView;
        private TextView contentView;

        private ImageView imageView;

        private View appView;
        private ImageView appIcon;
        private TextView appTitle;
        private TextView appDescription;

        private ImageView ringView;

        private View lineView;

        private View voiceLayout;
        private View voicePicView;
        private ProgressBar progressBar;
        private TextView voiceSecondsView;
        private View voiceBubble;

        public ViewHolder(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.tag_list_item_avatar);
            ownerView = (TextView) convertView.findViewById(R.id.tag_list_item_tv_owner);
            timeView = (TextView) convertView.findViewById(R.id.tag_list_item_tv_time);
            contentView = (TextView) convertView.findViewById(R.id.tag_list_item_tv_content);
            imageView = (ImageView) convertView.findViewById(R.id.tag_list_item_image);
            appView = convertView.findViewById(R.id.tag_list_item_app_view);
            appIcon = (ImageView) convertView.findViewById(R.id.tag_list_item_app_icon);
            appTitle = (TextView) convertView.findViewById(R.id.tag_list_item_app_title);
            appDescription = (TextView) convertView.findViewById(R.id.tag_list_item_app_description);
            ringView = (ImageView) convertView.findViewById(R.id.tag_list_item_iv_ring);
            lineView = convertView.findViewById(R.id.line);
            voiceLayout = convertView.findViewById(R.id.chatting_msg_item_voice);
            voicePicView = convertView.findViewById(R.id.chatting_msg_item_voice_pic);
            progressBar = (ProgressBar) convertView.findViewById(R.id.chatting_msg_item_loading);
            voiceSecondsView = (TextView) convertView.findViewById(R.id.chatting_msg_item_voice_seconds);
            voiceBubble = convertView.findViewById(R.id.voice_bubble);
            // Recomputed on every holder creation; each run gives the same values for a given
            // context.
            maxVoiceWidth = DensityUtils.dipToPx(mContext, 150.0F);
            minVoiceWidth = DensityUtils.dipToPx(mContext, 40.0F);
        }
    }


    /**
     * Drives voice playback for the list: clicks start a voice, VoicePlayer callbacks update the
     * message status and the row's icon, progress bar and audio routing, and completion moves on
     * to the next voice.
     */
    public class VoicePlayHandler implements VoicePlayer.VoicePlaybackListener, View.OnClickListener {
        /**
         * Stored by onPlayMessage; the other callbacks dereference it, so they depend on that call
         * having run for the current voice.
         */
        private Message2 currentMsg = null;
        private ViewHolder currentHolder = null;

        private boolean isCurrentHolderMsg() {
            // True only when the recorded holder still shows the playing message; a holder
            // recycled for another row fails this, so its views are left alone.
            return currentMsg != null && currentHolder != null ? currentMsg.msgId.equals(currentHolder.msgId) : false;
        }

        private void resetVoiceIcon() {
            // Status 4 is set in onPlayerReady; this puts it back to the value onAcked sets.
            if (currentMsg.status == 4) {
                currentMsg.status = 1;
            }
            if (isCurrentHolderMsg()) {
                if (currentHolder.voicePicView.getBackground() instanceof AnimationDrawable) {
                    ((AnimationDrawable) (currentHolder.voicePicView.getBackground())).stop();
                }
                currentHolder.voicePicView.setBackgroundResource(R.drawable.message_voice_play_right_flip_3);
            }
        }

        private void playNextVoice() {
            enableSpeaker();
            VoicePlayer.clear();
            resetVoiceIcon();
            TodoMessage2 nextMsg = null;
            // Scans from the end toward the current message and keeps the last voice item seen, so
            // the result is the nearest voice below the current one. E.g. with the current voice
            // at index 2 and voices at 3 and 5, nextMsg becomes 5 then 3, and the loop breaks at
            // 2.
            for (int i = items.size() - 1; i >= 0; i--) {
                TodoMessage2 msgItem = items.get(i);
                if (msgItem.media != null && msgItem.media.msgId.equals(currentMsg.msgId)) {
                    break;
                }
                if (msgItem instanceof TodoMessage2 && msgItem.media != null && msgItem.media.type == 4) {
                    nextMsg = msgItem;
                }
            }
            // When no voice follows, audio focus is given up and playback stops here.
            if (nextMsg == null || nextMsg.media == null || nextMsg.media.type != 4) {
                VoicePlayer.AudioFocusHelper.getInstance(mContext).abandonFocus();
                return;
            }
            Message2 msg = new Message2();
            msg.msgId = nextMsg.media.msgId;
            playVoice(msg);
        }

        private void enableSpeaker() {
            AudioManager am = (AudioManager) CursorUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
            // Switches to the speaker only when Cache.isUseHeadphone() is true, neither Bluetooth
            // A2DP nor a wired headset is on, and the speaker is off.
            if (Cache.isUseHeadphone() &&
                    !am.isBluetoothA2dpOn() && !am.isWiredHeadsetOn() && !am.isSpeakerphoneOn()) {
                am.setMode(AudioManager.MODE_NORMAL);
                am.setSpeakerphoneOn(true);
                ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        }

        private void switchToEarpiece() {
            AudioManager am = (AudioManager) CursorUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
            // Routes to the earpiece in call mode only under the same setting, with no external
            // output and the speaker on; in every other case the speaker is turned on with the
            // music stream.
            if (Cache.isUseHeadphone() &&
                    !am.isBluetoothA2dpOn() && !am.isWiredHeadsetOn() && am.isSpeakerphoneOn()) {
                am.setSpeakerphoneOn(false);
                am.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
                ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                am.setMode(AudioManager.MODE_IN_CALL);
            } else {
                am.setSpeakerphoneOn(true);
                ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        }

        private void playVoice(Message2 msg) {
            ViewHolder holder = holderByMsgId.get(msg.msgId);
            // Plays only if a holder was recorded for this id and still shows it, so a voice whose
            // row has been recycled away is not started.
            if (holder != null && holder.msgId.equals(msg.msgId)) {
                VoicePlayer.AudioFocusHelper.getInstance(mContext).requestFocus();
                VoicePlayer.play(msg, this, mContext);
            }
        }

        @Override
        public void onBeforeAck() {
            // Status 2 while waiting, 1 once acked; the progress bar follows only on the row still
            // showing this message.
            currentMsg.status = 2;
            if (isCurrentHolderMsg()) {
                currentHolder.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAcked() {
            currentMsg.status = 1;
            if (isCurrentHolderMsg()) {
                currentHolder.progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * The wake lock is acquired only when the matching holder is visible. It is released in
         * onCompletion, onCancel or onError. Focus is asked for again here, since the onCancel of
         * the voice this one replaces gave it up.
         */
        @Override
        public void onPlayerReady(MediaPlayer mp) {
            VoicePlayer.AudioFocusHelper.getInstance(mContext).requestFocus();
            // Routing changes once the player is ready; cancel, error and the next-voice path call
            // enableSpeaker to switch it back.
            switchToEarpiece();
            currentMsg.status = 4;
            if (isCurrentHolderMsg()) {
                currentHolder.voicePicView.setBackgroundResource(R.drawable.animation_merge_voice_play);
                ((AnimationDrawable) currentHolder.voicePicView.getBackground()).start();
                ((MelvenixApplication) mContext.getApplicationContext()).acquireWakeLock();
            }
        }

        @Override
        public void onPlayMessage(Message2 msg) {
            currentMsg = msg;
            // The holder is null when no row was ever bound for this id, and isCurrentHolderMsg
            // then stays false.
            currentHolder = holderByMsgId.get(msg.msgId);
        }

        @Override
        public String getPublicId() {
            return "";
        }

        @Override
        public void onCancel() {
            ((MelvenixApplication) mContext.getApplicationContext()).releaseWakeLock();
            // Same teardown as onError: release the wake lock, restore the speaker, clear the
            // player, reset the icon and give up focus.
            enableSpeaker();
            VoicePlayer.clear();
            resetVoiceIcon();
            VoicePlayer.AudioFocusHelper.getInstance(mContext).abandonFocus();
        }

        @Override
        public void onClick(View view) {
            TodoMessage2 msgItem = (TodoMessage2) view.getTag();
            if (msgItem != null) {
                Message2 message = new Message2();
                message.msgId = msgItem.media.msgId;
                playVoice(message);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            ((MelvenixApplication) mContext.getApplicationContext()).releaseWakeLock();
            // After the wake lock is released, playback moves to the next voice; focus is
            // abandoned there only when none remains.
            playNextVoice();
        }

        @Override
        public void onError() {
            ((MelvenixApplication) mContext.getApplicationContext()).releaseWakeLock();
            // Mirrors onCancel, so a failed voice leaves the same state as a cancelled one.
            enableSpeaker();
            VoicePlayer.clear();
            resetVoiceIcon();
            VoicePlayer.AudioFocusHelper.getInstance(mContext).abandonFocus();
        }
    }
}

/*
 * Displays one tag mark passed in the intent under "bundle_key_markinfo". It shows the owner
 * avatar and title, the optional source, a friendly update time, the content as text or image
 * depending on media type, and a ring icon. The title-bar menu offers setting a calendar reminder,
 * which is listed only when the device has a calendar provider, and deleting the mark through
 * MarkListPresenter. On every resume the mark is reloaded from TagRingDao by tagId, and only the
 * ring icon is refreshed from the reloaded copy. markInfo is the shared state: click handlers, the
 * menu and the reload all read it, and the reload may replace it.
 */
package com.melvenix.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.TagRingDao;
import com.melvenix.android.domain.TagMark;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.appcenter.MarkListPresenter;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.CalendarHelper;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;

public class TagDetailsActivity extends SwipeBackActivity {
    /**
     * Stays null when the intent is missing or lacks the extra, which is why every handler checks
     * it before use.
     */
    private TagMark markInfo = null;
    private ImageView avatarImage;
    private TextView ownerText;
    private TextView timeText;
    private TextView fromText;
    private TextView contentText;
    private ImageView ringIcon;
    private ImageView mediaImage;
    private TextView jumpText;
    /**
     * Created in onCreate and used only by the onResume reload to fetch the stored copy of the
     * mark.
     */
    private TagRingDao markDao = null;
    private MarkListPresenter markOperator = null;

    private void bindListeners() {
        mediaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image and jump taps need attached media; a mark without media ignores them.
                if (markInfo != null && markInfo.media != null) {
                    MultiImagesFrameActivity.launchSinglePicture(TagDetailsActivity.this, markInfo.media.imgUrl);
                }
            }
        });
        jumpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markInfo != null && markInfo.media != null) {
                	TrackUtils.reportSimple("mark_detail_jump_back");
                    TagMark.checkJumpUri(TagDetailsActivity.this, markInfo.media.uri, markInfo.media.sendTime);
                }
            }
        });
    }

    /**
     * Fills every view from one mark. Visibility is decided here, and each media type shows either
     * the text view, the image view or neither.
     */
    @SuppressWarnings("deprecation")
    private void bindData(TagMark markData) {
        ImageLoader.loadPersonImage(this, markData.headUrl, avatarImage);
        ownerText.setText(markData.title);
        if (TextUtils.isEmpty(markData.titleDesc)) {
            fromText.setVisibility(View.GONE);
        } else {
            fromText.setVisibility(View.VISIBLE);
            fromText.setText(getString(R.string.mark_detail_from, markData.titleDesc));
        }
        // set update time
        String timeValue = DateFormats.formatFriendlyDate(DateFormats.formatMillis(markData.updateTime));
        // An empty friendly date falls back to the "unknown" label. If the friendly form equals
        // the localized "today" label, it is replaced by the clock time of updateTime, so marks
        // from today show an hour rather than a day word.
        if (TextUtils.isEmpty(timeValue)) {
            timeValue = getString(R.string.contact_tags_unknow);
        } else if (getString(R.string.contact_today).equals(timeValue)) {
            timeValue = DateFormats.formatTime(DateFormats.formatMillis(markData.updateTime));
        }
        timeText.setText(timeValue);
        if (markData.media != null) {
            // Text is visible only for type 1 and the image only for type 2. Type 3 hides both,
            // and any other type also hides both while still filling contentText below.
            contentText.setVisibility(markData.media.type == 1 ? View.VISIBLE : View.GONE);
            mediaImage.setVisibility(markData.media.type == 2 ? View.VISIBLE : View.GONE);
            switch (markData.media.type) {
                case 2:
                    // There is no break after this call, so type 2 continues into case 3's break
                    // and skips the text branch.
                    ImageLoader.loadImageWithPlaceholder(this, markData.media.imgUrl, mediaImage,
                            R.drawable.common_img_place_pic);
                case 3:
                    break;
                default:
                    // The pattern matches bracketed tokens with no whitespace inside, such as
                    // "[smile]", which the helper builds into emoji spans. linkifyTextWithFlag
                    // then renders the result into contentText with link colours.
                    SpannableString SpanText = EmojiHelper.buildEmojiText(this,
                            markData.media.text, "\\[\\S*?\\]");
                    ActivityUtils.linkifyTextWithFlag(this, contentText,
                            SpanText, null, null, null, R.color.fc8, R.color.high_text_color,
                            R.color.high_text_color, false);
                    break;
            }
        } else {
            contentText.setVisibility(View.GONE);
            mediaImage.setVisibility(View.GONE);
        }
        updateRingIcon(markData);
    }

    private void bindViews() {
        avatarImage = (ImageView) findViewById(R.id.tag_list_item_avatar);
        ownerText = (TextView) findViewById(R.id.tag_list_item_tv_owner);
        timeText = (TextView) findViewById(R.id.tag_list_item_tv_time);
        contentText = (TextView) findViewById(R.id.tag_list_item_tv_content);
        fromText = (TextView) findViewById(R.id.tag_list_item_tv_from);
        ringIcon = (ImageView) findViewById(R.id.tag_list_item_iv_ring);
        mediaImage = (ImageView) findViewById(R.id.tag_list_item_image);
        jumpText = (TextView) findViewById(R.id.tag_details_jump);
    }

    /**
     * Kept separate so the onResume reload can refresh the ring without rebinding the other views.
     */
    private void updateRingIcon(TagMark markData) {
        ringIcon.setVisibility(markData.hasRing() ? View.VISIBLE : View.GONE);
    }

    /**
     * A null intent leaves markInfo null and keeps the screen open with empty views. A missing
     * extra calls finish(), but onCreate still runs to the end, hence its null check before
     * bindData.
     */
    private void readIntent(Intent intent) {
        if (intent != null) {
            markInfo = (TagMark) intent.getSerializableExtra("bundle_key_markinfo");
            if (markInfo == null) {
                finish();
            }
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.title_tag);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnIcon(R.drawable.selector_nav_btn_more);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markInfo != null) {

                    int res;
                    // Devices without calendar support get the shorter menu array.
                    if (!CalendarHelper.supportsCalendarProvider(TagDetailsActivity.this)) {
                        res = R.array.menu_mark_low;
                    } else {
                        res = R.array.menu_mark;
                    }
                    final String[] menuItems = getResources().getStringArray(res);
                    AlertDialog.Builder builder = new AlertDialog.Builder(TagDetailsActivity.this);
                    builder.setTitle(markInfo.title).setItems(menuItems,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Actions are chosen by comparing the tapped text with
                                    // localized labels, so the entries in both menu arrays must
                                    // match those strings exactly.
                                    String menuStr = menuItems[which];
                                    if (menuStr.equals(getString(R.string.mark_menu_set_calendar))) {
                                        Bundle data = new Bundle();
                                        // The whole mark is passed on under the same key this
                                        // activity reads, so SetCalendarActivity receives it in
                                        // the same form.
                                        data.putSerializable("bundle_key_markinfo", markInfo);
                                        IntentHelper.startActivityWithExtras(
                                                TagDetailsActivity.this, SetCalendarActivity.class,
                                                data);
                                        TrackUtils.reportWithLabel("mark_detail_more", "alarm");
                                    } else if (menuStr.equals(getString(R.string.mark_menu_delete))) {
                                        if (markOperator != null) {
                                            // The screen is closed first, then the presenter
                                            // removes the mark. markOperator is assigned in
                                            // onCreate, so it is non-null by the time the menu can
                                            // be used.
                                            finish();
                                            markOperator.removeItem(markInfo);
                                        }
                                        TrackUtils.reportWithLabel("mark_detail_more", "detele");
                                    }
                                }
                            });

                    builder.create().show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mark_details);
        initTitleBar(this);
        readIntent(getIntent());
        // Constructed after readIntent, so the DAO exists whenever onResume runs.
        markDao = new TagRingDao(this, "");
        markOperator = new MarkListPresenter();
        bindViews();
        bindListeners();
        // readIntent may already have called finish(), leaving markInfo null; binding is skipped
        // then.
        if (markInfo != null) {
            bindData(markInfo);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        if (markInfo != null) {
            // Runs on every resume, so a ring change stored while another screen was on top shows
            // up when the user comes back. run loads the mark by tagId, and success swaps it in.
            // Failures are ignored, and the current mark stays on screen.
            TaskManager.request(null, new TaskManager.TaskCallback<String>() {
                private TagMark loadedMark = null;

                public void loadTag(String fail) throws AbsException {
                    // The string argument is not used; the lookup key is markInfo.tagId.
                    loadedMark = markDao.getTag(markInfo.tagId);
                }

                @Override
                public void run(String data) throws AbsException {
                    loadTag(data);
                }

                @Override
                public void success(String result) {
                    onLoaded(result);
                }

                public void onLoaded(String result) {
                    // A missing row keeps the earlier markInfo. A found row replaces it, but only
                    // the ring icon is refreshed; the other views keep the values from bindData.
                    if (loadedMark != null) {
                        markInfo = loadedMark;
                        updateRingIcon(markInfo);
                    }
                }

                public void onFailure(String fail, AbsException error) {
                }

                @Override
                public void fail(String data, AbsException exception) {
                    onFailure(data, exception);
                }
            });
        }
    }
}

/*
 * Shows one group announcement in a dialog that cannot be cancelled, with a title, a scrollable
 * body, the publisher name, the publish time, and close and "more" actions. Callers set the
 * announcement, group id and manager flag before show(). show() lets the base class run onCreate,
 * which inflates the layout and binds the views, and then fills those views from the announcement.
 * adjustLayout() is a separate step for the caller to run after showing: it measures the laid-out
 * views and then caps or repositions the body and the close button. The click listener either
 * dismisses the dialog or opens the announcement list with the group context and then dismisses.
 */
package com.galvonex.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.domain.DynamicMessage;
import com.galvonex.ui.activity.announcement.AnnouncementExtra;
import com.galvonex.ui.activity.announcement.AnnouncementListActivity;

import java.text.SimpleDateFormat;

public class AnnouncementDialog extends Dialog {
    private DynamicMessage announcement;
    private Context context;
    private TextView titleView;
    private TextView contentView;
    private TextView publisherView;
    private TextView publishTimeView;
    private View moreView;
    private View closeView;
    private View gradientView;
    /**
     * groupId and isManager are only read when "more" is tapped, so they may be set at any point
     * before that.
     */
    private String groupId;
    private boolean isManager;
    private View rootView;

    public AnnouncementDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private void initView() {
        moreView = findViewById(R.id.more_announcement);
        titleView = findViewById(R.id.announcement_title);
        contentView = findViewById(R.id.announcement_content);
        publisherView = findViewById(R.id.announcement_publisher);
        publishTimeView = findViewById(R.id.announcement_publish_time);
        closeView = findViewById(R.id.close);
        gradientView = findViewById(R.id.gradient_view);
        // ScrollingMovementMethod lets the body TextView scroll its own text, which adjustLayout
        // relies on when it clamps the body height.
        contentView.setMovementMethod(new ScrollingMovementMethod());
        rootView = findViewById(R.id.root);
        closeView.setOnClickListener(clickListener);
        moreView.setOnClickListener(clickListener);
    }

    /**
     * This field is initialised with the other fields before the constructor body runs, so it is
     * already set when initView attaches it during onCreate.
     */
    private View.OnClickListener clickListener = v -> {
        int id = v.getId();
        if (id == R.id.close) {
            TrackUtils.reportSimple("groupnotice_notice_close");
            dismiss();
        } else if (id == R.id.more_announcement) {
            TrackUtils.reportSimple("groupnotice_notice_more");
            Intent intent = new Intent(context, AnnouncementListActivity.class);
            AnnouncementExtra extra = new AnnouncementExtra();
            extra.setGroupId(groupId);
            extra.setFlagged(isManager);
            // With no announcement set, the list receives an empty notice id instead of null.
            extra.setNoticeId(announcement != null ? announcement.getSourceId() : "");
            intent.putExtra(AnnouncementExtra.class.getName(), extra);
            context.startActivity(intent);
            dismiss();
        }
    };

    /**
     * Must run after show(), because rootView is only bound in onCreate. The work is posted to
     * rootView so that sizes are read after the pending layout pass rather than as zeros.
     */
    public void adjustLayout() {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int rootWidth = rootView.getWidth();
                // Root height is derived from width at 85:67; for example, a 670px-wide root gives
                // 850px.
                int rootHeight = rootWidth * 85 / 67;
                int maxContentHeight = rootHeight - DensityUtils.dipToPx(context, 210f) - titleView.getHeight() - publisherView.getHeight();
                // Both bounds subtract the title and publisher heights, and the 210dp versus 165dp
                // reserve makes maxContentHeight 45dp smaller than fullContentHeight. For example,
                // at 1px per dp with root 850, title 50 and publisher 40, max is 550 and full is
                // 595.
                int fullContentHeight = rootHeight - DensityUtils.dipToPx(context, 165f) - titleView.getHeight() - publisherView.getHeight();
                // A short body leaves the layout as inflated. Heights exactly equal to either
                // bound also fall through both later branches unchanged.
                if (contentView.getHeight() < maxContentHeight) {
                    return;
                }
                if (contentView.getHeight() < fullContentHeight && contentView.getHeight() > maxContentHeight) {
                    // Substituting maxContentHeight, this reduces to 210dp in pixels minus the
                    // body height, so the close button's top margin shrinks pixel for pixel as the
                    // body grows.
                    int closeMarginTop = (rootHeight - maxContentHeight - titleView.getHeight() - publisherView.getHeight() - contentView.getHeight());
                    RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
                    closeLayoutParams.setMargins(closeLayoutParams.leftMargin, closeMarginTop, closeLayoutParams.rightMargin, closeLayoutParams.bottomMargin);
                    closeView.setLayoutParams(closeLayoutParams);
                }

                // An overlong body is clamped to fullContentHeight and scrolls inside it. The
                // gradient overlay is shown, the close button is pulled to a 2dp top margin, and
                // the root is pinned to the computed width and height so it does not grow with the
                // content.
                if (contentView.getHeight() > fullContentHeight) {
                    ViewGroup.LayoutParams contentLayoutParams = contentView.getLayoutParams();
                    contentLayoutParams.width = contentView.getWidth();
                    contentLayoutParams.height = fullContentHeight;
                    contentView.setLayoutParams(contentLayoutParams);
                    RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
                    gradientView.setVisibility(View.VISIBLE);
                    closeLayoutParams.setMargins(closeLayoutParams.leftMargin, DensityUtils.dipToPx(context, 2), closeLayoutParams.rightMargin, closeLayoutParams.bottomMargin);
                    closeView.setLayoutParams(closeLayoutParams);

                    ViewGroup.LayoutParams rootParams = rootView.getLayoutParams();
                    rootParams.width = rootWidth;
                    rootParams.height = rootHeight;
                    rootView.setLayoutParams(rootParams);
                }
            }
        });
    }

    public void setAnnouncement(DynamicMessage msg) {
        this.announcement = msg;
        // parseParam runs once here, before updateContent reads the title, content, person id and
        // create time.
        if (this.announcement != null) {
            announcement.parseParam();
        }
    }

    public void setManager(boolean isManager) {
        this.isManager = isManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_announcement_group);
        initView();
        getWindow().setWindowAnimations(R.style.dialog_zoom);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void show() {
        // super.show() comes first because it runs onCreate on the first show, which binds the
        // views that updateContent writes to.
        super.show();
        // Back presses and outside taps are both disabled, so the dialog only closes through the
        // close or more buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        updateContent();
    }

    private void updateContent() {
        if (announcement != null) {
            setTextIfNotEmpty(titleView, announcement.getTitle());
            setTextIfNotEmpty(contentView, announcement.getContent());
            // The publisher name comes from the local person store by person id; if no person is
            // found, the publisher view keeps its layout text.
            Person publisher = PersonDataHelper.getInstance().getByPersonId(announcement.getPersonId());
            if (publisher != null) {
                setTextIfNotEmpty(publisherView, publisher.name);
            }

            // The time is formatted as month-day hour:minute in the default locale and time zone.
            // Any exception from converting or formatting the create time is swallowed, leaving
            // the time view unchanged.
            try {
                SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
                setTextIfNotEmpty(publishTimeView, timeFormat.format(Long.valueOf(announcement.getCreateTime())));
            } catch (Exception e) {
            }
        }

    }

    /**
     * Null or empty text is skipped, so the view keeps what it already shows instead of being
     * blanked.
     */
    private void setTextIfNotEmpty(TextView textView, String content) {
        if (!TextUtils.isEmpty(content)) {
            textView.setText(content);
        }
    }
}

/*
 * Shows a drop-down popup with a group's latest announcement, or an empty-state panel when there
 * is none. Flagged users get a separate empty panel that offers to create an announcement. Callers
 * set the AnnouncementExtra with setParam and then call bindAnnouncement; refreshVisibility and
 * the click handlers read that param and do nothing when it is null. The publisher name comes from
 * the local person store, or else from an async fetch that rewrites the publisher line when it
 * returns. Tapping the announcement opens the detail screen, quick-create opens the editor, and
 * each dismissal tells a hosting ChatActivity to update its announcement icon.
 */
package com.galvonex.ui.activity.announcement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CustomDateFormat;
import com.galvonex.domain.DynamicMessage;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.language.LanguageManager;
import com.galvonex.utils.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AnnouncementPopupWindow extends PopupWindow {
    private TextView titleTextView;
    private TextView contentTextView;
    private TextView publisherView;
    private String publisher;
    private String createTimeText;
    /**
     * Shared static formatters. simpleDateFormat is a fixed second-precision pattern in the US
     * locale, and the two CustomDateFormat instances produce the Chinese and the dash-separated
     * display text.
     */
    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static CustomDateFormat chineseTimeFormat = new CustomDateFormat("# HH:mm", "yyyy年MM月dd日 HH:mm");
    public static CustomDateFormat isoTimeFormat = new CustomDateFormat("# HH:mm", "yyyy-MM-dd HH:mm");
    private DynamicMessage announcement;
    private AnnouncementExtra param;
    private Context mContext;
    private View noDataView;
    private View managerNoDataView;
    private View quickCreateView;

    /**
     * Being focusable with outside touches enabled lets a tap outside the popup close it. The
     * popup spans the full width and is as tall as its content.
     */
    public AnnouncementPopupWindow(Context context) {
        super(context);
        mContext = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.announcement_popup_window, null);
        setContentView(contentView);
        setAnimationStyle(R.style.adminlocation_popupwindow_anim);
        initView();
    }

    /**
     * Runs only when no announcement is bound. It hides the announcement block and shows the
     * manager empty view for a flagged param, otherwise the plain empty view. With a null param
     * nothing changes.
     */
    private void refreshVisibility() {
        if (null != param) {
            getContentView().findViewById(R.id.announcement_layout).setVisibility(View.GONE);

            if (param.isFlagged()) {
                managerNoDataView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                managerNoDataView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only a flagged param can open the editor. The result returns to the host activity with
     * request code 99, and mContext must be an Activity or the cast fails.
     */
    private void startEditActivity() {
        if (null != param && param.isFlagged()) {
            Intent intent = new Intent(mContext, AnnouncementEditActivity.class);
            intent.putExtra(AnnouncementExtra.class.getName(), param);

            ((Activity) mContext).startActivityForResult(intent, 99);

            dismiss();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the param and a bound announcement are required, because openDetail
            // dereferences each of them.
            if (null != param && announcement != null) {
                openDetail();
            }
        }
    };

    private void openDetail() {
        /*** 打开群公告详情*/
        TrackUtils.reportSimple("session_groupnotice_detail");

        Intent intent = new Intent(mContext, AnnouncementDetailActivity.class);

        // Builds the detail entity from the bound message. getCreateTime must hold a numeric
        // string, since Long.valueOf throws otherwise. The publisher may still be null if the
        // async lookup has not yet returned.
        AnnouncementEntity detail = new AnnouncementEntity();
        detail.setId(announcement.getSourceId());
        detail.setTitle(announcement.getTitle());
        detail.setContent(announcement.getContent());
        detail.setPublisher(publisher);
        detail.setPublishTime(Long.valueOf(announcement.getCreateTime()));

        intent.putExtra("announcement_detail", detail);

        // The stored param is changed in place and keeps this notice id afterwards.
        param.setNoticeId(announcement.getSourceId());
        intent.putExtra(AnnouncementExtra.class.getName(), param);
        intent.putExtra("show_more_btn", true);
        mContext.startActivity(intent);

        dismiss();
    }

    private void clearEmptyFields() {
        setTextIfNotEmpty(titleTextView, "");
        setTextIfNotEmpty(contentTextView, "");
    }

    /**
     * Skips null or empty text, which leaves the view's previous text in place.
     */
    private void setTextIfNotEmpty(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    private void initView() {
        titleTextView = (TextView) getContentView().findViewById(R.id.announcement_title);
        contentTextView = (TextView) getContentView().findViewById(R.id.announcement_content);
        publisherView = (TextView) getContentView().findViewById(R.id.publisher);
        noDataView = getContentView().findViewById(R.id.no_data_view);
        managerNoDataView = getContentView().findViewById(R.id.manager_no_data_view);
        // A tap anywhere on the root layout goes to the detail click handler.
        getContentView().findViewById(R.id.layout).setOnClickListener(clickListener);

        quickCreateView = getContentView().findViewById(R.id.quick_create_announcement);
        quickCreateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*** 设置群公告*/
                TrackUtils.reportSimple("session_groupnotice_set");

                startEditActivity();
            }
        });
    }

    /**
     * Looks up one person id through IntentHelper inside RxUtils. When a non-empty list arrives,
     * it writes the name plus createTimeText into the publisher line; a person with an empty name
     * gets the time alone. If the lookup yields null, onNext is skipped and only completion is
     * signalled, so the line stays as bindAnnouncement set it.
     */
    private void loadPublisherName(final String id) {
        if (!TextUtils.isEmpty(id)) {
            RxUtils.subscribe(new ObservableOnSubscribe<List<Person>>() {
                @Override
                public void subscribe(ObservableEmitter<List<Person>> e) throws Exception {
                    List<String> ids = new ArrayList<>();
                    ids.add(id);
                    List<Person> persons = IntentHelper.fetchPersons(ids);
                    if (null != persons) {
                        e.onNext(persons);
                    }
                    e.onComplete();
                }
            }, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    List<Person> persons = (List<Person>) o;
                    if (persons != null && persons.size() > 0) {
                        Person person = persons.get(0);
                        if (null != person) {
                            if (TextUtils.isEmpty(person.name)) {
                                setTextIfNotEmpty(publisherView, createTimeText);
                            } else {
                                // Storing the name here also lets openDetail pass it to the detail
                                // screen.
                                publisher = person.name;
                                setTextIfNotEmpty(publisherView, publisher
                                        + " " + createTimeText);
                            }
                        }
                    }
                }
            });
        }
    }

    public void setParam(AnnouncementExtra param) {
        this.param = param;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // mContext is cast to Activity, so the popup must be built with an Activity context.
        Activity activity = (Activity) mContext;
        if (activity instanceof ChatActivity) {
            ((ChatActivity) activity).updateAnnouncementIcon();
        }
    }

    /**
     * Call this after setParam, because the null branch relies on param to choose which empty view
     * to show.
     */
    public void bindAnnouncement(DynamicMessage announcement) {
        this.announcement = announcement;
        if (announcement == null) {
            refreshVisibility();
        } else {
            // parseParam is called before the title, content, person and time fields are read.
            announcement.parseParam();

            managerNoDataView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);

            getContentView().findViewById(R.id.announcement_layout).setVisibility(View.VISIBLE);

            setTextIfNotEmpty(titleTextView, announcement.getTitle());
            setTextIfNotEmpty(contentTextView, announcement.getContent());

            // Reset so that a publisher from an earlier bind is not reused. A cached person fills
            // it right away; otherwise loadPublisherName updates the line later.
            publisher = null;
            if (!TextUtils.isEmpty(announcement.getPersonId())) {
                Person byPersonId = PersonDataHelper.getInstance().getByPersonId(announcement.getPersonId());
                if (byPersonId != null) {
                    publisher = byPersonId.name;
                } else {
                    loadPublisherName(announcement.getPersonId());
                }
            }

            try {
                // Formatting the millisecond timestamp with the second-precision pattern and
                // parsing it back gives a Date truncated to whole seconds. For example,
                // 1700000000123 becomes 1700000000000.
                Date date = simpleDateFormat.parse(simpleDateFormat.format(Long.valueOf(announcement.getCreateTime())));
                // createTimeText always uses the Chinese format, and it is the text the async
                // publisher callback appends.
                createTimeText = chineseTimeFormat.format(date);

                String time;

                if (LanguageManager.isChinese()) {
                    time = chineseTimeFormat.format(date);

                    // A leading space in the Chinese text is removed so the line does not begin
                    // with a blank.
                    if (time.startsWith(" ")) {
                        time = time.substring(1, time.length());
                    }
                } else {
                    time = isoTimeFormat.format(date);
                }

                // Without a publisher the line shows only the time. With one, it shows the name, a
                // space, then the time.
                if (TextUtils.isEmpty(publisher)) {
                    setTextIfNotEmpty(publisherView, time);
                } else {
                    setTextIfNotEmpty(publisherView, publisher + " " + time);
                }
            } catch (Exception e) {
                setTextIfNotEmpty(publisherView, "");
            }

            getContentView().findViewById(R.id.announcement_icon).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);

        clearEmptyFields();
    }
}

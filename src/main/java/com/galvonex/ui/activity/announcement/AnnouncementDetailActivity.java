/*
 * Shows one announcement's full text and, depending on intent extras, uses the title bar's right
 * button either to open the whole announcement list or to delete the announcement. onCreate reads
 * the entity, the group extra and the show_more_btn flag from the intent; initView then fills the
 * text views and configures the right button. Deleting sends a DeleteGroupNoticeRequest for the
 * group's notice id, with a wait dialog shown while it runs. On success it posts a ConnectionState
 * event and finishes with RESULT_OK so the caller can reload. showLoading creates the single
 * shared dialog field and dismissLoading clears it.
 */
package com.galvonex.ui.activity.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.model.ConnectionState;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.DeleteGroupNoticeRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 公告详情.
 * */

public class AnnouncementDetailActivity extends SwipeBackActivity {

    private TextView titleView;
    private TextView contentView;
    private TextView publisherView;
    private TextView publishTimeView;

    /**
     * True when the screen is opened with show_more_btn; it selects the more-announcements button
     * instead of delete.
     */
    private boolean showMoreButton;

    /**
     * Group extra; its notice id is the one deleted, so whoever opens this screen must set that id
     * to this announcement's id.
     */
    private AnnouncementExtra group;
    private AnnouncementEntity announcement;

    private void readIntent() {
        group = getIntent().getParcelableExtra(AnnouncementExtra.class.getName());
        announcement = getIntent().getParcelableExtra("announcement_detail");
        showMoreButton = getIntent().getBooleanExtra("show_more_btn", false);
    }

    /**
     * Three cases in priority order. The more button wins even for a flagged group. A flagged
     * group gets a delete button in the fc4 colour, whose click action comes from setupTitleBar.
     * Any other group gets no button.
     */
    private void setupRightButton() {
        if (showMoreButton) { //群公告列表
            titleBar.setRightBtnStatus(View.VISIBLE);
            titleBar.setRightBtnText(getString(R.string.more_announcement));
            // Sets navigation to the list for the same group as the right-button action; this
            // screen finishes so that Back does not return to it.
            titleBar.setTopRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AnnouncementDetailActivity.this, AnnouncementListActivity.class);
                    intent.putExtra(AnnouncementExtra.class.getName(), group);

                    startActivity(intent);
                    finish();
                }
            });

        } else if (group.isFlagged()) {
            titleBar.setRightBtnStatus(View.VISIBLE);
            titleBar.setRightBtnTextColor(R.color.fc4);
            titleBar.setRightBtnText(getString(R.string.group_announcement_del));

        } else {
            titleBar.setRightBtnStatus(View.GONE);
        }
    }

    /**
     * The response is handled on the main thread. A finishing activity ignores it, and a null
     * response only dismisses the dialog, with no message.
     */
    private void deleteAnnouncement() {
        showLoading(getString(R.string.delete_announcement_loading));

        DeleteGroupNoticeRequest request = new DeleteGroupNoticeRequest(null);
        request.setParam(group.getNoticeId());
        RequestManager.getInstance().executeObservable(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NetworkResponse2<DeleteGroupNoticeRequest.DeleteGroupNoticeResult>>() {
                    @Override
                    public void accept(NetworkResponse2<DeleteGroupNoticeRequest.DeleteGroupNoticeResult> response) throws Exception {
                        if (!isFinishing()) {
                            dismissLoading();

                            if (response != null) {
                                if (response.isSuccess()) {
                                    // The ConnectionState event and RESULT_OK both signal that
                                    // announcement data changed; the list screen reloads when it
                                    // gets RESULT_OK for its request code.
                                    BusProvider.postToMainThread(new ConnectionState());
                                    setResult(RESULT_OK);
                                    finish();

                                } else {
                                    ToastUtils.showShortToast(AnnouncementDetailActivity.this
                                            , response.getError().getErrorMessage());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Unlike the adapter's version, this leaves the view untouched when the text is empty.
     */
    private void setTextIfNotEmpty(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.announcement_title);
        contentView = (TextView) findViewById(R.id.announcement_content);
        publisherView = (TextView) findViewById(R.id.announcement_publisher);
        publishTimeView = (TextView) findViewById(R.id.announcement_publish_time);
        // The scrolling movement method lets long content scroll inside its text view.
        contentView.setMovementMethod(new ScrollingMovementMethod());

        setTextIfNotEmpty(titleView, announcement.getTitle());
        setTextIfNotEmpty(contentView, announcement.getContent());

        if (TextUtils.isEmpty(announcement.getPublisher())) { //没有发布者时，发布时间显示在发布者的位置
            setTextIfNotEmpty(publisherView, announcement.getPublishTime());

        } else {
            setTextIfNotEmpty(publisherView, announcement.getPublisher());
            setTextIfNotEmpty(publishTimeView, announcement.getPublishTime());
        }

        setupRightButton();
        contentView.setTextIsSelectable(true);//设置TextView可被选择
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();

        titleBar.setTopTitle(getString(R.string.group_announcement_detail));
        // Deletion is the default right-button action; setupRightButton later shows the button,
        // hides it or sets navigation in its place.
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportSimple("groupnotice_delete");
                deleteAnnouncement();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_announcement_detail);

        initTitleBar(this);
        // readIntent must run before initView, which dereferences both the announcement and the
        // group.
        readIntent();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a wait dialog that is still open when the screen is destroyed, for example while
        // the delete request is pending.
        dismissLoading();
    }

    private LoadingDialog loadingDialog;

    public void showLoading(String message) {
        // A second call while a dialog exists is ignored, so the first message stays.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createWaitDialog(this, message);
            loadingDialog.show();
        }
    }
}

/*
 * Screen that shows a merged chat record, identified by the "mergeId" intent extra, as a
 * watermarked list. loadMergedRecords sends a MergeInfoRequest through RequestManager. The
 * callback's run fills a GroupMembersResponse through NetworkSender, and success or failure then
 * updates the pull-to-refresh spinner and the list. Pull-to-refresh calls the same load until one
 * succeeds, which disables it. The request id is kept so onDestroy can cancel the task, and voice
 * playback is stopped on pause and destroy.
 */
package com.dornemex.eas.eclite.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.hqy.yzj.R;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.WatermarkHelper;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.MergeMsgAdapter;
import com.melvenix.android.ui.view2.WaterMarkRelativeLayout;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.message.MergeInfoRequest;
import com.dornemex.eas.eclite.message.GroupMembersResponse;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

public class MergeMsgChatRecordActivity extends SwipeBackActivity {
    /**
     * adapter
     */
    protected MergeMsgAdapter adapter;

    /**
     * 请求
     */
    private int requestId = -1;

    private String title = "";

    private String mergeId;

    private ListView listView;


    private PullToRefreshLayout refreshLayout;

    private WaterMarkRelativeLayout waterMarkLayout;


    private void setupRefresh() {
        // Loads at once, then lets a pull run the same load again.
        loadMergedRecords();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadMergedRecords();
            }
        });

    }

    private void loadMergedRecords() {
        refreshLayout.setRefreshing(true);
        requestId = RequestManager.request(null, new RequestManager.RequestCallback() {
            // Written by requestMembers inside run and read by handleSuccess, so it links the
            // network step to the UI update.
            GroupMembersResponse response = null;

            public void handleFailure(String failureMsg, AbsException error) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setRefreshComplete();
                ToastUtils.showShortToast(MergeMsgChatRecordActivity.this, getString(R.string.toast_69));
            }

            @Override
            public void run(Object object) throws AbsException {
                requestMembers((String) object);
            }

            @Override
            public void success(Object object) {
                handleSuccess((String) object);
            }

            @Override
            public void fail(Object object, AbsException error) {
                handleFailure((String) object, error);
            }

            public void handleSuccess(String content) {
                // If the activity is finishing, only the spinner is stopped and the list is left
                // untouched.
                if (ActivityUtils.isActivityFinishing(MergeMsgChatRecordActivity.this)) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setRefreshComplete();
                    return;
                }
                // Success needs a response whose isOk is true. Refresh is then turned off for good
                // and the adapter is built from memberList; any other outcome stops the spinner
                // and shows the failure toast.
                if (response != null && response.isOk()) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setRefreshComplete();
                    refreshLayout.setEnabled(false);
                    adapter = new MergeMsgAdapter(MergeMsgChatRecordActivity.this, response.memberList);
                    listView.setAdapter(adapter);
                } else {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setRefreshComplete();
                    ToastUtils.showShortToast(MergeMsgChatRecordActivity.this, getString(R.string.toast_69));
                }
            }

            // The content argument is not read; the request carries only mergeId, and
            // NetworkSender.send fills the fresh response.
            public void requestMembers(String content) throws AbsException {
                MergeInfoRequest request = new MergeInfoRequest();
                request.mergeId = mergeId;
                response = new GroupMembersResponse();
                NetworkSender.send(request, response);
            }
        });
    }


    private void initViews() {
        title = getIntent().getStringExtra("title");
        // Null when the intent lacks the extra, and it is sent as the request's mergeId unchanged.
        mergeId = getIntent().getStringExtra("mergeId");
        initTitleBar(this);
        listView = (ListView) findViewById(R.id.common_listView);
        waterMarkLayout = (WaterMarkRelativeLayout) findViewById(R.id.chat_lay);
        waterMarkLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Watermark shows the app name and the current user's display account, starting at height
        // 0.
        waterMarkLayout.setIsShowWaterMark(true);
        waterMarkLayout.setIsFromChatActivity(false);
        waterMarkLayout.setStartHeight(0);
        waterMarkLayout.setWaterMarkCompanyName(CursorUtils.getStringById(R.string.app_name));
        waterMarkLayout.setWaterMarkUserName(WatermarkHelper.getDisplayAccount(CurrentUser.get().name));
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.common_ptr_layout);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(title);
        titleBar.getTopRightBtn().setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merge_msg_chat_record_activity);
        initViews();
        setupRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the latest request by its id when the screen is destroyed.
        RequestManager.getInstance().getExecutor().cancelTask(requestId, true);
        VoicePlayer.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops on pause too, so audio does not keep playing after the screen leaves the
        // foreground.
        VoicePlayer.onDestroy();
    }

}

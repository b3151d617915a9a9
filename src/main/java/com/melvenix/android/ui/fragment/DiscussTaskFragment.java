/*
 * Shows a single task with its comment thread as a chat-style list, where the user can mark the
 * task done or not done, post text comments and open an edit or detail screen. Start-up runs from
 * the intent, to a task fetch, to refreshTaskView, to a list reload that merges locally saved
 * drafts and the first page of server comments. Every comment and draft lives in messageMap, and
 * refreshMessageList rebuilds the controller's time-grouped messagesByTime from that map after
 * each change. A sent comment is first shown and stored as a draft, then uploaded, and is swapped
 * for the server comment or marked failed (state 3). Paging assumes 20 comments per page in three
 * places: firstPageParam/pageParam, nextPageNumber and the load-more check.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.ListDialog;
import com.melvenix.android.dao.DraftDao;
import com.melvenix.android.dao.TodoDao;
import com.melvenix.android.domain.ChatMessage;
import com.melvenix.android.domain.Comment;
import com.melvenix.android.domain.Draft;
import com.melvenix.android.domain.PageParam;
import com.melvenix.android.domain.TodoTask;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.emoji.Action;
import com.melvenix.android.request.SnsGetRequest;
import com.melvenix.android.request.SnsPostRequest;
import com.melvenix.android.request.TaskCommentRequest;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.RequestParamsHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SessionMessageAdapter;
import com.melvenix.android.ui.view2.HighLightTextView;
import com.melvenix.android.ui.view2.EmotionFunctionPanel;
import com.melvenix.android.ui.view2.ExpressionPanel;
import com.melvenix.android.ui.view2.SessionListController;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.media.PhotoHolder;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.utils.DateFormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 任务讨论页面
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class DiscussTaskFragment extends SwipeBackActivity implements View.OnClickListener, SessionMessageAdapter.MessageActionListener, SessionListController.PagingCallback {

    // Label strings are resolved once, when the class is first loaded, through
    // SystemUtils.getString2, not per instance.
    public static final String taskDoneLabel = SystemUtils.getString2(R.string.ext_287);
    public static final String taskUndoneLabel = SystemUtils.getString2(R.string.ext_288);
    public static final String taskCreatorLabel = SystemUtils.getString2(R.string.ext_289);
    public static final String taskDeadlineLabel = SystemUtils.getString2(R.string.ext_290);
    public static final String taskCommentsLabel = SystemUtils.getString2(R.string.ext_455);
    private TodoDao todoListAdapter;
    /***
     * 任务id
     */
    private String taskId = "";
    /***
     * 对应的待办Id
     */
    private String todoId = "";
    /***
     * 任务Model
     */
    private TodoTask task;
    // Starts from the intent's category (DONE means true), is then replaced by the current user's
    // executor flag once the task loads, and is flipped by the finish and cancel requests; it
    // picks both the check icon and which request a tap on that icon sends.
    private boolean isDone = false;
    // True only when the current user is the task's creator or leader (see updatePermission); the
    // title bar's right button reads it at click time to pick the edit screen or the read-only
    // detail screen.
    private boolean canEdit = false;
    // Comment count passed in by the caller, shown in the header until the task loads; after that
    // the header shows messageMap.size() instead.
    private int commentCount = 0;
    public SessionListController messageListView;
    // Every message on screen, keyed by server id (mServiceID) when that is set, otherwise by
    // local id (mId); refreshMessageList builds the grouped list from this map, so an entry
    // missing here disappears from the list on the next rebuild.
    public HashMap<String, ChatMessage> messageMap;
    private EditText inputEditText;
    private EmotionFunctionPanel emojiPanel;
    /**
     * 根布局
     */
    private View rootView;
    private HighLightTextView workContentView;
    private TextView workCreaterView;
    private TextView workTimeView;
    private TextView workCommentsView;
    private ImageView doneImageView;

    private LoadingDialog loadingDialog;
    // Task category from the intent, defaulting to UNDO; it is passed on to the to-do store and to
    // the edit screen.
    private Action category;
    // Target file for the camera capture started from the function panel; it is set just before
    // the capture intent is launched.
    public File photoFile;
    // Whether the list was scrolled to its last item when the user last pressed on the input box;
    // the keyboard listener scrolls back down only in that case.
    private boolean keyboardWasShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before loadIntentData runs, because it writes into the header views
        // that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuss_task);
        initTitleBar(this);
        initView();
        loadIntentData();
    }

    // Registers the delete-key action on the emoji panel and the click handlers for attachment,
    // send and the done icon; it is called from refreshTaskView, so none of these buttons respond
    // until a task has loaded.
    private void bindClickListeners() {
        emojiPanel.setExtraClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends key code 67 through ActivityUtils when the panel's extra button is
                // pressed.
                ActivityUtils.sendKeyCode(67);
            }
        });
        findViewById(R.id.discuss_task_attachment).setOnClickListener(this);
        findViewById(R.id.discuss_task_send).setOnClickListener(this);
        findViewById(R.id.iv_is_done).setOnClickListener(this);
    }

    // Reads the task id, to-do id, comment count and category from the launching intent, draws the
    // initial header and starts the task fetch only when an id was found.
    private void loadIntentData() {
        taskId = getIntent().getStringExtra("task_id");
        // 没有传入任务 id 时，从 todo 协议的 Uri 中读取
        if (taskId == null) {
            Uri dataUri = getIntent().getData();
            if (dataUri != null && "todo".equals(dataUri.getHost())) {
                taskId = dataUri.getQueryParameter("id");
            }
        }
        todoId = getIntent().getStringExtra("todo_id");
        commentCount = getIntent().getIntExtra("comment_count", 0);
        category = (Action) getIntent().getSerializableExtra("category");
        if (category == null) {
            category = Action.ActionType.UNDO;
        }
        // isDone is set from the category here only as an initial guess; updateFinishState
        // replaces it with the current user's own executor flag once the task arrives.
        if (Action.ActionType.DONE.equals(category)) {
            isDone = true;
        } else {
            isDone = false;
        }
        todoListAdapter = new TodoDao(this, category);
        workCommentsView.setText(String.format(SystemUtils.getString2(R.string.discuss_task_2), commentCount));
        doneImageView.setImageResource(isDone ? R.drawable.common_select_check : R.drawable.common_select_uncheck);

        if (StringUtils2.isNotEmpty(taskId)) {
            fetchTaskDetail();
        }
    }

    // Redraws the header from task, clears messageMap and asks the list controller to reload,
    // which leads to reload() and loadOlderComments(true); it does nothing while task is null, so
    // it is safe to call before the fetch finishes.
    private void refreshTaskView() {
        if (task != null) {
            bindClickListeners();
            // The pattern matches the shortest bracketed run with no whitespace, so "ok [smile] [x
            // y]" turns only "[smile]" into an emoji span.
            SpannableString ss = EmojiHelper.buildEmojiText(this,
                    task.content, "\\[\\S*?\\]");
            workContentView.setText(ss, null, null);
            workCreaterView.setText(task.createUser.screenName);
            doneImageView.setImageResource(isDone ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
            workTimeView.setText(DateFormatUtils.formatDate(task.createDate));

            // A fresh map drops every message from the previous task state (including failed
            // drafts) before the reload merges drafts and server comments back in.
            messageMap = new HashMap<String, ChatMessage>();
            messageListView.reload();
            updateCommentCount();
            setupTitleBar();
        }
    }

    private void updateCommentCount() {
        // The count is every entry in messageMap, so local drafts and failed sends are counted
        // along with server comments.
        workCommentsView.setText(String.format(SystemUtils.getString2(R.string.discuss_task_2), messageMap.size()));
    }

    /**
     * 获取任务详情
     */
    private void fetchTaskDetail() {
        // A modal loading dialog that cannot be dismissed by an outside tap blocks the page until
        // the request returns.
        loadingDialog = new LoadingDialog(this, R.style.v9DialogStyle);
        loadingDialog.setMessage(SystemUtils.getString2(R.string.discuss_task_1));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        String url = String.format("/task/show/%s.json", taskId);
        SnsGetRequest request = new SnsGetRequest(url, new RequestCallback<JSONObject>() {
            @Override
            protected void onError(NetworkException exception) {
                // Any network failure closes the whole screen after the toast, since the page has
                // nothing to show without the task.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showToastRes(getApplicationContext(), R.string.request_no_network, 0);
                DiscussTaskFragment.this.finish();
            }

            @Override
            protected void onSuccess(JSONObject result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    // Order matters: the finish state and edit permission are derived from the new
                    // task before refreshTaskView draws the check icon and installs the title bar
                    // button. A parse failure is only printed, leaving the header as
                    // loadIntentData drew it.
                    task = new TodoTask(result);
                    updateFinishState();
                    updatePermission();
                    refreshTaskView();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    // Page 1 with 20 items; loadNewerComments always asks for this page, so it only ever sees the
    // newest 20 comments.
    private PageParam firstPageParam() {
        return new PageParam(1, 20);
    }

    // Marks the task finished for the current user on the server; local state changes only inside
    // onSuccess, so a failed request leaves the icon and executor list as they were.
    private void finishTask() {
        loadingDialog = new LoadingDialog(this, R.style.v9DialogStyle);
        loadingDialog.setMessage(SystemUtils.getString2(R.string.discuss_task_9));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        String url = String.format("/task/finish/%s.json", taskId);
        SnsPostRequest request = new SnsPostRequest(url, new RequestCallback<JSONObject>() {

            @Override
            protected void onError(NetworkException exception) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showShortToast(DiscussTaskFragment.this, getString(R.string.request_no_network_1));
            }

            @Override
            protected void onSuccess(JSONObject result) {
                // The matching to-do row is removed from local storage because its done/undone
                // listing no longer fits the task.
                todoListAdapter.deleteByTodoId(todoId);
                isDone = true;
                doneImageView.setImageResource(R.drawable.common_select_check);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // The current user's executor entry is updated in memory so the task passed to the
                // edit or detail screen matches the server; the loop stops at the first entry
                // whose user id matches.
                for (TodoTask.TodoExecutor executor : task.executors) {
                    if (SessionConfig.getUser().id.equals(executor.user.id)) {
                        executor.isFinish = true;
                        break;
                    }
                }
            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    // Reverses finishTask through the cancel endpoint; its success path mirrors finishTask with
    // isDone and the executor flag set back to false.
    private void cancelFinishTask() {
        loadingDialog = new LoadingDialog(this, R.style.v9DialogStyle);
        loadingDialog.setMessage(SystemUtils.getString2(R.string.discuss_task_9));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        String url = String.format("/task/cancelfinishtasknew/%s.json", taskId);
        SnsPostRequest request = new SnsPostRequest(url, new RequestCallback<JSONObject>() {

            @Override
            protected void onError(NetworkException exception) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showShortToast(DiscussTaskFragment.this, getString(R.string.request_no_network_1));
            }

            @Override
            protected void onSuccess(JSONObject result) {
                todoListAdapter.deleteByTodoId(todoId);
                isDone = false;
                doneImageView.setImageResource(R.drawable.common_select_uncheck);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                for (TodoTask.TodoExecutor executor : task.executors) {
                    if (SessionConfig.getUser().id.equals(executor.user.id)) {
                        executor.isFinish = false;
                        break;
                    }
                }
            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    // A user may edit when they created the task or lead it; a null task, or a null creator and
    // leader, leaves editing off.
    private void updatePermission() {
        String uid = SessionConfig.getUser().getId();
        if (task != null) {
            if (task.createUser != null && task.createUser.id.equals(uid)) {
                canEdit = true;
            } else if (task.leader != null && task.leader.id.equals(uid)) {
                canEdit = true;
            } else {
                canEdit = false;
            }
        } else {
            canEdit = false;
        }
    }

    // Takes isDone from the first executor whose user id equals the current user's id; when the
    // user is not an executor, isDone keeps the value derived from the intent category.
    private void updateFinishState() {
        String uid = SessionConfig.getUser().getId();
        for (TodoTask.TodoExecutor executor : task.executors) {
            if (executor != null && executor.user != null && executor.user.id.equals(uid)) {
                isDone = executor.isFinish;
                break;
            }
        }
    }

    // Shows a new local message at once and saves its draft, so it appears before the upload
    // finishes and survives a reload through getDraftsByStatus.
    private void addDraftMessage(Draft draft, ChatMessage message) {
        messageMap.put(message.mId, message);
        ArrayList<ChatMessage> list = new ArrayList<ChatMessage>(1);
        list.add(message);
        // The row id returned by the draft store is written back into the draft, narrowed to int.
        int id = (int) new DraftDao().insertDraft(draft);
        draft.setId(id);
        refreshMessageList(null, list, true);
        updateCommentCount();
    }

    /***
     * 获取任务评论
     *
     * @param taskNewId 任务Id
     * @param pageParam 分页信息
     * @param callback  接口响应成功后的回调
     */
    private void fetchComments(String taskNewId, PageParam pageParam,
                               RequestCallback<JSONObject> callback) {
        // Comments are fetched by POST with the task id as taskNewId plus page and size added by
        // RequestParamsHelper; the caller's callback gets the raw JSON response.
        SnsPostRequest request = new SnsPostRequest(
                "/taskNew/gettaskcomment.json", callback);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("taskNewId", taskNewId);
        RequestParamsHelper.putPageParams(pageParam, params);
        request.setParams(params);
        RequestManager.getInstance().executeAsync(request);
    }

    // Merges the given comments and drafts into messageMap, then rebuilds the controller's
    // messagesByTime from the whole map, not only from the new items. It holds the lock on
    // messagesByTime for the full rebuild, since the same map is shared with the list controller.
    private void refreshMessageList(List<Comment> comments,
                                    ArrayList<ChatMessage> drafts, boolean replace) {
        SessionListController holder = messageListView;
        synchronized (holder.messagesByTime) {
            TreeMap<Long, ArrayList<ChatMessage>> messagesMap = holder.messagesByTime;
            LinkedList<ArrayList<ChatMessage>> recycledLists = new LinkedList<ArrayList<ChatMessage>>();
            ArrayList<ChatMessage> dataList = new ArrayList<ChatMessage>();
            Long[] keyArray = new Long[messagesMap.size()];
            (messagesMap.keySet()).toArray(keyArray);
            // The old group lists are emptied and kept in recycledLists so the rebuild below can
            // reuse them instead of allocating new ones.
            for (int i = 0; i < keyArray.length; ++i) {
                dataList = messagesMap.remove(keyArray[i]);
                dataList.clear();
                recycledLists.add(dataList);
            }
            messagesMap.clear();
            if (comments != null && comments.size() > 0) {
                for (int i = 0; i < comments.size(); ++i) {
                    Comment model = comments.get(i);
                    ChatMessage message = model.convertToSession(null);
                    // Keying by server id when present means a comment fetched again replaces its
                    // earlier copy instead of adding a duplicate, while local drafts without a
                    // server id stay under their local id.
                    messageMap.put(DensityUtils.isBlank(message.mServiceID) ? message.mId
                            : message.mServiceID, message);
                }
            }
            if (drafts != null && drafts.size() > 0) {
                for (int i = 0; i < drafts.size(); ++i) {
                    ChatMessage message = drafts.get(i);
                    messageMap.put(DensityUtils.isBlank(message.mServiceID) ? message.mId
                            : message.mServiceID, message);
                }
            }

            ArrayList<ChatMessage> msgSortList = new ArrayList<ChatMessage>(
                    messageMap.values());
            // Sorts oldest first by mCreate; Date.compareTo on the two reused Date objects gives
            // the same order as comparing the millisecond values.
            Collections.sort(msgSortList, new Comparator() {
                Date firstDate = new Date();
                Date secondDate = new Date();

                public int compareCreate(ChatMessage message1,
                                         ChatMessage message2) {
                    firstDate.setTime(message1.mCreate);
                    secondDate.setTime(message2.mCreate);
                    return firstDate.compareTo(secondDate);
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareCreate((ChatMessage) o1, (ChatMessage) o2);
                }
            });

            // 相隔超过 10 分钟的消息放入新的时间分组
            Long create = Long.MAX_VALUE;
            // The walk runs from newest to oldest and compares each message with the stamp that
            // opened the current group, not with its neighbour. With messages at minutes 0, 5, 12
            // and 30: 30 opens a group, 12 opens another (18 apart), 5 joins the 12 group (7
            // apart), 0 opens a third (12 apart). Starting from Long.MAX_VALUE makes the newest
            // message always open the first group.
            for (int oIndex = msgSortList.size() - 1; oIndex >= 0; --oIndex) {
                ChatMessage severMessage = msgSortList.get(oIndex);
                Long serverStamp = severMessage.mCreate;
                if (Math.abs(serverStamp - create) > 1000 * 60 * 10L) {
                    dataList = recycledLists.poll();
                    if (dataList == null) {
                        dataList = new ArrayList<ChatMessage>();
                    }
                    // Each group is keyed by the stamp of its newest message.
                    messagesMap.put(serverStamp, dataList);
                    create = serverStamp;
                }
                // Inserting at index 0 during a backwards walk keeps each group in ascending time
                // order.
                dataList.add(0, severMessage);
            }
        }
    }

    // Sends one draft's text as a comment on task.id; success swaps the draft for the returned
    // comment and any failure, including a response without taskComment, marks the draft as
    // failed.
    private synchronized void uploadDraft(final Draft draft) {
        TaskCommentRequest request = new TaskCommentRequest(new RequestCallback<JSONObject>() {

            @Override
            protected void onError(NetworkException exception) {
                if (messageListView != null && messageListView.listView != null) {
                    messageListView.pullToRefreshLayout.refreshComplete();
                }
                markDraftFailed(draft);
            }

            @Override
            protected void onSuccess(JSONObject result) {
                // A response without a taskComment object is treated like a network error; a parse
                // exception inside the branch is only printed, leaving the message in its sending
                // state.
                if (result.optJSONObject("taskComment") != null) {
                    try {
                        Comment comment = new Comment(result.optJSONObject("taskComment"));
                        if (comment != null) {
                            if (messageListView != null && messageListView.listView != null) {
                                messageListView.pullToRefreshLayout.refreshComplete();
                            }
                            replaceDraftWithComment(draft, comment);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (messageListView != null && messageListView.listView != null) {
                        messageListView.pullToRefreshLayout.refreshComplete();
                    }
                    markDraftFailed(draft);
                }

            }
        });
        request.mContent = draft.getContent();
        request.mTaskNewId = task.id;
        RequestManager.getInstance().executeAsync(request);
    }

    // Carries the raw response into the background job and the new-comments flag back to
    // success().
    private class CommentLoadState {
        Object response;
        /**
         * Set only in loadNewerComments, and only when the merge made messageMap grow; it then
         * holds whether the list was at its end before the merge.
         */
        boolean hasNewComments;
    }

    // Fetches the first page, parses and merges it inside the RequestManager job, then finishes
    // the refresh or just ends the loading state on the list depending on whether anything new
    // arrived.
    private void loadNewerComments(final boolean isReload) {
        if (task != null) {
            fetchComments(task.id, firstPageParam(),
                    new RequestCallback<JSONObject>() {

                        @Override
                        protected void onError(NetworkException exception) {
                            messageListView.completeLoad(false, false);
                        }

                        @Override
                        protected void onSuccess(JSONObject result) {
                            CommentLoadState tempState = new CommentLoadState();
                            tempState.response = result;
                            com.melvenix.android.network.RequestManager.request(tempState,
                                    new com.melvenix.android.network.RequestManager.RequestCallback<CommentLoadState>() {

                                        @Override
                                        public void run(
                                                CommentLoadState data)
                                                throws AbsException {
                                            try {
                                                JSONObject result = (JSONObject) data.response;
                                                List<Comment> comments = Comment
                                                        .constructComments(result
                                                                .optJSONArray("taskComments"));
                                                // The size before the merge is compared with the
                                                // size after it: for example 25 entries before and
                                                // 27 after means two comments were not yet known,
                                                // while a page of already known server ids leaves
                                                // the size at 25 and the flag false.
                                                if (comments != null && comments.size() > 0) {
                                                    int messageCount = messageMap
                                                            .size();
                                                    // Whether the list is at its end is read before the
                                                    // merge changes the groups.
                                                    boolean hasNewComments = messageListView
                                                            .isListAtEnd();
                                                    refreshMessageList(
                                                            comments, null,
                                                            true);
                                                    if (messageCount != messageMap
                                                            .size()) {
                                                        data.hasNewComments = hasNewComments;
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Rethrowing hands the exception to the request
                                                // framework, which reports failure through fail()
                                                // below.
                                                throw e;
                                            }
                                        }

                                        @Override
                                        public void success(
                                                CommentLoadState data) {
                                            if (data.hasNewComments) {
                                                // isReload is passed in inverted, so a poll or pull
                                                // (false) calls finishRefresh(true) and the initial
                                                // reload calls finishRefresh(false).
                                                messageListView
                                                        .finishRefresh(!isReload);
                                            } else {
                                                messageListView.completeLoad(
                                                        false, false);
                                            }
                                            updateCommentCount();
                                        }

                                        @Override
                                        public void fail(
                                                CommentLoadState data,
                                                AbsException exp) {
                                            messageListView.completeLoad(
                                                    false, false);
                                        }
                                    });
                        }
                    });
        }
    }

    // With isReload, shows saved drafts for the task, fetches the newest page and starts polling;
    // otherwise fetches the next older page. The reload branch reads task.statusId with no null
    // check, so it relies on task being set, as it is when refreshTaskView triggers the reload.
    private void loadOlderComments(final boolean isReload) {
        messageListView.showLoadingFooter();
        if (isReload) {
            // Drafts are looked up by the task's statusId, the same value used when a text message
            // is created and when drafts are deleted.
            List<Draft> list = new DraftDao().getDraftsByStatus(task.statusId);
            if (list.size() > 0) {
                ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>(
                        list.size());
                for (int j = 0; j < list.size(); ++j) {
                    Draft draft = list.get(j);
                    messageList.add(draft.convertToSession(null));
                }
                refreshMessageList(null, messageList, false);
                updateCommentCount();
            }
            loadNewerComments(true);
            messageListView.startPolling();
        } else if (task != null) {
            // The page number comes from how many server comments are already held, for example 40
            // known comments ask for page 3.
            fetchComments(task.id, pageParam(nextPageNumber()),
                    new RequestCallback<JSONObject>() {

                        @Override
                        protected void onError(NetworkException exception) {
                            messageListView.completeLoad(true, false);
                        }

                        @Override
                        protected void onSuccess(JSONObject result) {
                            CommentLoadState tempState = new CommentLoadState();
                            tempState.response = result;
                            tempState.hasNewComments = isReload;
                            com.melvenix.android.network.RequestManager.request(tempState,
                                    new com.melvenix.android.network.RequestManager.RequestCallback<CommentLoadState>() {

                                        @Override
                                        public void run(
                                                CommentLoadState data)
                                                throws AbsException {
                                            try {
                                                JSONObject result = (JSONObject) data.response;
                                                List<Comment> comments = Comment
                                                        .constructComments(result
                                                                .optJSONArray("taskComments"));
                                                if (comments.size() > 0) {
                                                    refreshMessageList(comments, null, false);
                                                }
                                                // A full page of 20 suggests more may exist; a
                                                // shorter page, say 13, turns loading of older
                                                // comments off.
                                                messageListView
                                                        .setLoadMoreEnabled(comments
                                                                .size() == 20);
                                            } catch (Exception e) {
                                                throw e;
                                            }
                                        }

                                        @Override
                                        public void success(
                                                CommentLoadState data) {
                                            if (isReload) {
                                                messageListView.completeLoad(
                                                        true, false);
                                            } else {
                                                messageListView.completeLoad(
                                                        false, true);
                                            }
                                            updateCommentCount();
                                        }

                                        @Override
                                        public void fail(
                                                CommentLoadState data,
                                                AbsException exp) {
                                        }
                                    });
                        }
                    });
        }
    }

    // Page size 20 must stay equal to the page size in firstPageParam and to the divisors in
    // nextPageNumber and the load-more check.
    private PageParam pageParam(int pageNumber) {
        return new PageParam(pageNumber, 20);
    }

    // Looks up the input, list and header views, creates the list controller with the header, and
    // builds the emoji/function panel with its item and keyboard listeners.
    private void initView() {
        inputEditText = (EditText) findViewById(R.id.discuss_task_textContent);

        // 保存键盘显示的时候是否有全屏幕显示message item
        inputEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Captured on the press, before the keyboard opens and shrinks the list,
                    // because after the resize the list may no longer be at its end.
                    keyboardWasShown = messageListView.isListAtEnd();
                }
                // Returning the view's own onTouchEvent result keeps the normal focus and cursor
                // handling of the edit box.
                return v.onTouchEvent(event);
            }
        });
        ListView mAtMeLvMsg = (ListView) findViewById(R.id.discuss_task_lv_messages);
        View headerView = LayoutInflater.from(this).inflate(R.layout.discuss_task_header, null);
        mAtMeLvMsg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the message list closes both the keyboard and the panel, and still
                // passes the event on so the list scrolls.
                ActivityUtils.hideKeyboard(DiscussTaskFragment.this);
                emojiPanel.hide();
                return v.onTouchEvent(event);
            }
        });

        rootView = findViewById(R.id.discuss_task_root);
        workContentView = (HighLightTextView) headerView.findViewById(R.id.discuss_task_header_workContent);
        workCreaterView = (TextView) headerView.findViewById(R.id.discuss_task_header_workCreater);
        workTimeView = (TextView) headerView.findViewById(R.id.discuss_task_header_workTime);
        workCommentsView = (TextView) headerView.findViewById(R.id.discuss_task_header_workComments);
        doneImageView = (ImageView) headerView.findViewById(R.id.iv_is_done);
        ArrayList<View> headView = new ArrayList<View>(1);
        headView.add(headerView);

        // The controller receives this activity both as message action listener (photo, content
        // and addition clicks) and as paging callback (loadNewer, loadOlder, reload).
        messageListView = new SessionListController(this, mAtMeLvMsg, headView,
                this, this);

        View content = rootView;
        LinkedHashMap<Integer, Pair<Integer, String>> functionMap = new LinkedHashMap<Integer, Pair<Integer, String>>();
        // The map is keyed by the string resource id, and the click listener below has a case for
        // that same id.
        functionMap.put(R.string.multexpression_item_face,
                new Pair<Integer, String>(R.drawable.selector_dm_btn_face, getString(R.string.multexpression_item_face)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // setFitsSystemWindows exists from API 14, so older devices skip it.
            rootView.setFitsSystemWindows(true);
        }
        emojiPanel = new EmotionFunctionPanel(this, inputEditText, content, functionMap);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long id) {
                // Positions 0 to 2 start the image picker (request 3), a camera capture into
                // photoFile (request 1) and openCamera (request 4); the face item opens the
                // emotion panel instead of hiding the panel.
                switch (position) {
                    case 0:
                        DensityUtils.openImagePicker(DiscussTaskFragment.this, 3);
                        emojiPanel.hide();
                        break;
                    case 1:
                        // The file name is the current time in milliseconds inside
                        // FileUtils2.imagesDirRef, for example 123456789.jpg, so two captures in
                        // the same millisecond would share a name.
                        photoFile = new File(
                                String.format("%s%s.jpg",
                                        FileUtils2.imagesDirRef,
                                        String.valueOf(System
                                                .currentTimeMillis())));
                        DensityUtils.startCameraCapture(
                                DiscussTaskFragment.this, 1, photoFile);
                        emojiPanel.hide();
                        break;
                    case 2:
                        DensityUtils.openCamera(DiscussTaskFragment.this, 4);
                        emojiPanel.hide();
                        break;
                    case R.string.multexpression_item_face:
                        emojiPanel.showEmotionPanel();
                        break;
                    default:
                        break;
                }
            }
        };

        emojiPanel.setOnItemClickListener(listener);

        emojiPanel.setPanelStateListener(new ExpressionPanel.PanelListener() {

            @Override
            public void onKeyboardStateChanged(boolean shown) {
                // The list is refreshed only when the keyboard has just opened and the user was
                // already at the latest messages, so someone reading older comments keeps their
                // scroll position.
                if (shown && keyboardWasShown) {
                    messageListView.refreshList(true);

                }
            }

            @Override
            public void onChange(boolean isShown) {
            }
        });
    }

    // Counts only messages with a server id, so local drafts do not shift paging; 0 known comments
    // give page 1, 20 give page 2, 45 give page 3.
    public int nextPageNumber() {
        int count = 0;
        for (ChatMessage message : messageMap.values()) {
            if (!DensityUtils.isBlank(message.mServiceID)) {
                ++count;
            }
        }
        return count / 20 + 1;
    }

    @Override
    public void loadNewer() {
        loadNewerComments(false);
    }

    @Override
    public void loadOlder() {
        loadOlderComments(false);
    }

    @Override
    public void reload() {
        loadOlderComments(true);
    }

    @Override
    public void onPhotoClick(View view, ChatMessage message) {
        // Opens the profile of the message's sender, passing whatever Cache holds for that id.
        IntentHelper.openUserInfoByModel((Activity) this, message.mUser.id,
                (PhotoHolder.BaseModel) Cache.getPersonByWbId(message.mUser.id));
    }

    @Override
    public void onContentClick(View view, ChatMessage message) {
    }

    // Removes the saved draft and moves the on-screen message from its draft key (the draft's
    // creation time as a string) to the comment's id, marking it sent (state 2) with the server's
    // user and creation time.
    protected void replaceDraftWithComment(Draft draft, Comment comment) {
        new DraftDao().deleteDraft(task.statusId, draft);
        ChatMessage message = messageMap.remove(String.valueOf(draft
                .getCreateAt()));

        if (message != null) {
            message.mId = comment.id;
            message.mMsgState = 2;
            message.mUser = comment.user;
        } else {
            // When no message is found under the draft key, for example after a reload changed the
            // map, a new message is built from the comment so it still appears.
            message = comment.convertToSession(null);
        }
        message.mCreate = comment.getCreatedAt();
        // Storing under comment.id, then rebuilding with no new input, moves the message into its
        // time group by the server's creation time.
        messageMap.put(comment.id, message);

        refreshMessageList(null, null, true);

        messageListView.adapter.notifyDataSetChanged();
    }

    @Override
    public void onAdditionClick(View view, final ChatMessage message) {
        // Only failed messages (state 3) offer this menu; the first item is acted on only when
        // neither flag bit 2 nor 0x20 of the attachment type is set.
        if (message.mMsgState == 3) {
            final ListDialog dialog = new ListDialog(this);
            ArrayList<String> items = new ArrayList<String>();
            items.add(0, SystemUtils.getString2(R.string.discuss_task_5));
            items.add(1, SystemUtils.getString2(R.string.discuss_task_6));
            dialog.showItems(items, new ListDialog.ItemClickListener2() {
                @Override
                public void onItemClick2(int which) {
                    if (which == 0 && (message.mAttachmentType & 2) <= 0
                            && (message.mAttachmentType & 0x20) <= 0) {
                        // For flag bits 0x10 or 8 the state is only reset to 1 and the list
                        // redrawn; only text messages, with bit 4 clear, are actually uploaded
                        // again.
                        if ((message.mAttachmentType & 0x10) > 0) {
                            message.mMsgState = 1;
                            messageListView.adapter.refreshItems();
                        } else if ((message.mAttachmentType & 8) > 0) {
                            message.mMsgState = 1;
                            messageListView.adapter.refreshItems();
                        } else if ((message.mAttachmentType & 4) <= 0) {
                            // 重新发送文本消息
                            message.mMsgState = 1;
                            uploadDraft(Draft
                                    .sessionConvertToDraft(message));
                            messageListView.adapter.refreshItems();
                        }
                    }
                }
            });
        }

    }

    @Override
    public boolean onContentLongClick(View view, final ChatMessage message) {
        // Returns true whenever a menu is shown, and false so the long press is not consumed for
        // messages with flag bits 2 or 8 set or with no text.
        if (message.mMsgState == 3) {
            final ListDialog dialog = new ListDialog(
                    this);
            ArrayList<String> items = new ArrayList<String>();
            items.add(0, SystemUtils.getString2(R.string.discuss_task_7));
            items.add(1, SystemUtils.getString2(R.string.discuss_task_6));
            dialog.showItems(items, new ListDialog.ItemClickListener2() {
                @Override
                public void onItemClick2(int which) {
                    // Deleting a failed message removes it from messageMap by mId and from the
                    // draft store, then regroups the list and updates the count.
                    if (which == 0) {
                        messageMap.remove(message.mId);
                        new DraftDao().deleteDraft(task.statusId, Draft.sessionConvertToDraft(message));
                        refreshMessageList(null, null, true);
                        updateCommentCount();
                        messageListView.adapter.notifyDataSetChanged();
                    }
                }
            });
        } else if ((message.mAttachmentType & 2) != 0
                || (message.mAttachmentType & 8) != 0 || message.mText == null) {
            return false;
        } else {
            final ListDialog dialog = new ListDialog(
                    this);
            ArrayList<String> items = new ArrayList<String>();
            items.add(0, SystemUtils.getString2(R.string.discuss_task_8));
            items.add(1, SystemUtils.getString2(R.string.discuss_task_6));
            dialog.showItems(items, new ListDialog.ItemClickListener2() {
                @Override
                public void onItemClick2(int which) {
                    if (which == 0) {
                        // Copies the message text through ActivityUtils using the application
                        // context, so the copy does not hold on to this activity.
                        ActivityUtils.copyText(getApplicationContext(),
                                message.mText);
                    }
                }
            });
        }

        return true;
    }

    @Override
    public void onCancelClick(View view, ChatMessage message) {

    }

    @Override
    public void onResendClick(View view, ChatMessage message) {

    }

    @Override
    public void onDeleteClick(View view, ChatMessage message) {

    }

    // Finds the message by the draft's creation time as a string key and marks it failed (state
    // 3), which makes the retry and delete menus available; the list is redrawn even when no match
    // is found.
    protected void markDraftFailed(Draft draft) {
        ChatMessage message = messageMap.get(String.valueOf(draft.getCreateAt()));
        if (message != null) {
            message.mMsgState = 3;
        }
        messageListView.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 110 comes back from the edit or detail screen; the returned task
                // replaces the current one and refreshTaskView redraws the header and reloads the
                // comments.
                case 110:
                    task = (TodoTask) data.getSerializableExtra("task");
                    refreshTaskView();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open panel; only when no panel is shown does back leave
        // the screen.
        if (emojiPanel.isPanelShown()) {
            emojiPanel.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTitleBgColorAndStyle(R.color.fc5,
                false, true);
        titleBar.setSystemStatusBg(this);
        titleBar.setTopTitle(SystemUtils.getString2(R.string.discuss_task_3));
        titleBar.setRightBtnText(SystemUtils.getString2(R.string.discuss_task_4));
        titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canEdit) {
                    // Editors go to CreateTaskFragment with the to-do id, category and task;
                    // everyone else sees DetailTaskFragment; both use request 110 so
                    // onActivityResult can take the updated task.
                    Intent intent = new Intent(DiscussTaskFragment.this,
                            CreateTaskFragment.class);
                    intent.putExtra("todo_id", todoId);
                    intent.putExtra("category", category);
                    intent.putExtra("task", task);
                    startActivityForResult(intent, 110);
                } else {
                    Intent intent = new Intent(DiscussTaskFragment.this,
                            DetailTaskFragment.class);
                    intent.putExtra("task", task);
                    startActivityForResult(intent, 110);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discuss_task_attachment:
                ActivityUtils.hideKeyboard(this);
                // A second tap while the panel is open switches it to the function grid instead of
                // closing it.
                if (emojiPanel.isPanelShown()) {
                    emojiPanel.showFunctionPanel();
                } else {
                    emojiPanel.show();
                }
                break;
            case R.id.discuss_task_send:

                // Blank input, by DensityUtils.isBlank, only shows a toast and sends nothing.
                if (DensityUtils.isBlank(inputEditText.getText().toString())) {// 检测是否有数据
                    ToastUtils.showToast(this, getString(R.string.toast_19), 0);
                    return;
                }

                Draft draft = null;
                // The message is tied to task.statusId, the key later used to load and delete its
                // draft; the draft is built from the message before it is shown and uploaded.
                ChatMessage message = SessionListController.createTextMessage(inputEditText.getText().toString(), task.statusId);
                draft = Draft.sessionConvertToDraft(message);
                addDraftMessage(draft, message);
                uploadDraft(draft);
                inputEditText.getText().clear();
                // Posting defers the refresh until the list has handled the current changes on the
                // UI thread.
                messageListView.listView.post(new Runnable() {
                    @Override
                    public void run() {
                        messageListView.refreshList(true);
                    }
                });
                break;
            case R.id.iv_is_done:
                // Each tap sends the opposite of the current state; isDone changes only after the
                // server answers, so repeated taps before then send the same request again.
                if (isDone) {
                    cancelFinishTask();
                } else {
                    finishTask();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The list controller and panel are released before the activity's own teardown.
        messageListView.recycle();
        emojiPanel.recycle();
        super.onDestroy();
    }

}

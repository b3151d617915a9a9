/*
 * Shows the user's subscribed public accounts in a four-column grid: a personal section of
 * accounts that can be unsubscribed, an add tile, then an optional company section. On create, a
 * server refresh runs when the stored last-refresh time is at least a day old; otherwise the
 * cached list is loaded. A successful refresh stores the time and posts message 18, which reloads
 * from the cache. Load results reach the grid only through mHandler message codes, so items and
 * the adapter are changed on the main thread. Tapping an account opens a chat or its info screen,
 * and an OK result from the add or info screen reloads the list.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.sections.SectionItem;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SubscriptionListAdapter;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountListRequest;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountListResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.store.prefs.ClientConfig;
import com.galvonex.im.chat.ui.ChatActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublicSubscriptionActivity extends SwipeBackActivity {
    /**
     * Outer activity kept as a plain field so the anonymous network callback in
     * refreshSubscriptions can pass it as the context.
     */
    private Activity activity = this;

    private RecyclerView recyclerView;

    private SubscriptionListAdapter adapter;

    /**
     * Rows shown by the grid. This same list object is handed to the adapter once and afterwards
     * only cleared and refilled, never replaced, and each change ends with notifyDataSetChanged.
     */
    private List<SectionItem> items = new ArrayList<>();

    /**
     * Id of the last RequestManager request. It stays -1 until loadSubscriptions runs, and
     * onDestroy cancels only a positive id.
     */
    private int taskId = -1;

    private ProgressDialog progressDialog = null;

    /**
     * Static, so it is shared by every instance of this screen. Each reload passes it as the page,
     * and finish and onDestroy reset it to 0.
     */
    public static int currentPage = 0;

    /**
     * Opens chat for an account whose subscribe flag is 0, choosing between a cached group chat
     * and a new chat built from the Person.
     */
    private void openSubscriptionChat(Person person) {
        final String personId = person.id;
        // The cache lookup runs on a new thread, so the progress dialog is shown (message 1) and
        // hidden (message 0) by posting to mHandler rather than touched directly from here.
        new Thread() {
            public void run() {
                Looper.prepare();
                mHandler.sendEmptyMessage(1);
                ChatGroup chatGroup = Cache.loadGroupById(personId);
                Message message = mHandler.obtainMessage();
                message.what = 0;
                mHandler.sendMessage(message);

                // A group cached under the person's id is opened as a group chat; when the cache
                // has none, the chat is built from the Person fields alone.
                if (chatGroup != null) {
                    openGroupChat(chatGroup);
                } else {
                    openChatActivity(person);
                }
            }
        }.start();
    }



    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Four columns per row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        // 设置合下合并
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items reporting isCompact take all 4 spans and so fill a row alone; every other
                // item takes 1, letting four account tiles share a row.
                return items.get(position).isCompact() ? 4 : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        adapter = new SubscriptionListAdapter();
        adapter.setItems(items);
        adapter.setListener(new SubscriptionListAdapter.SubscriptionActionListener() {
            @Override
            public void onMoreClick() {
                Intent intent = new Intent();
                intent.setClass(PublicSubscriptionActivity.this, AddPublicSubscriptionActivity.class);
                // Request code 17 is matched in onActivityResult, which reloads the list when the
                // add screen returns RESULT_OK.
                startActivityForResult(intent, 17);
            }

            @Override
            public void onItemClick(Person person) {
                // A subscribe value of 0 opens the chat; any other value opens the account's info
                // screen.
                if (person.subscribe == 0) {
                    openSubscriptionChat(person);
                } else {
                    openPublicInfo(person);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks the server to refresh the account list and does nothing when no network is available.
     * Only an OK response has an effect: the current time is stored under the
     * customer-number-prefixed key that onCreate checks, and message 18 makes mHandler reload the
     * list from the cache. Other responses leave both the timestamp and the list unchanged.
     */
    private void refreshSubscriptions() {
        if (CursorUtils.NetworkHelper.isNetworkAvailable()) {
            PublicAccountListRequest publicAccountRequest = new PublicAccountListRequest();
            PublicAccountListResponse publicAccountResponse = new PublicAccountListResponse();
            NetRequestHelper.execute4(activity, publicAccountRequest, publicAccountResponse, new ResultCallback() {

                @Override
                public void onResult(Object obj) {
                    handleResponse((BaseResponse) obj);
                }

                public void handleResponse(BaseResponse response) {
                    if (response.isOk()) {
                        ClientConfig.getInstance().putPrefixedLong(ChatManager.getInstance()
                                .getCust3gNo(), "last_subscribe_public_time", System.currentTimeMillis());
                        mHandler.obtainMessage(18).sendToTarget();
                        TrackUtils.reportSimple("contact_pubacc_refresh");
                    }
                }
            });
        }
    }

    /**
     * Adds only the section header (view type 0) and the add tile; message 19 uses it to show an
     * empty subscription list.
     */
    private void addHeaderItems() {
        SectionItem header = new SectionItem();
        header.setTitleName(CursorUtils.getStringById(R.string.i_subscript));
        header.setViewType(0);
        items.add(header);
        SectionItem addItem = new SectionItem();
        addItem.setImageResource(R.drawable.subscription_plus_normal);
        addItem.setTitleName(CursorUtils.getStringById(R.string.ext_170));
        items.add(addItem);
    }

    /**
     * Rebuilds items from scratch. The order is the personal header, then every account with
     * canUnsubscribe equal to 1, then the add tile. A company header and the remaining accounts
     * follow only when at least one exists. Example: accounts A and B with canUnsubscribe 1 and C
     * with 0 give six items: header, A, B, add tile, company header, C.
     */
    private void showSubscriptions(List<Person> subscriptions) {
        items.clear();
        List<Person> myPersons = new ArrayList<>();
        List<Person> companyPersons = new ArrayList<>();
        for (Person person : subscriptions) {
            // Any value other than 1, including 0, counts as a company account.
            if (person.canUnsubscribe == 1) {
                myPersons.add(person);
            } else {
                companyPersons.add(person);
            }
        }

        SectionItem header = new SectionItem();
        header.setTitleName(CursorUtils.getStringById(R.string.i_subscript));
        header.setViewType(0);
        items.add(header);
        for (Person person : myPersons) {
            SectionItem subscriptionItem = new SectionItem();
            subscriptionItem.setViewType(1);
            subscriptionItem.setPortal(person);
            items.add(subscriptionItem);
        }
        SectionItem addItem = new SectionItem();
        addItem.setImageResource(R.drawable.subscription_plus_normal);
        addItem.setTitleName(CursorUtils.getStringById(R.string.ext_170));
        items.add(addItem);

        if (companyPersons.size() > 0) {
            SectionItem companyHeader = new SectionItem();
            companyHeader.setTitleName(CursorUtils.getStringById(R.string.company_subscript));
            companyHeader.setViewType(0);
            items.add(companyHeader);
            for (Person person : companyPersons) {
                SectionItem companyItem = new SectionItem();
                companyItem.setViewType(1);
                companyItem.setPortal(person);
                items.add(companyItem);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Loads one page of subscribed accounts from the cache through RequestManager and keeps the
     * task id for cancellation in onDestroy. run stores the page in the callback's result field,
     * and success reads it back. A non-empty list is posted as message 17; a null or empty one is
     * posted as 19 to show just the header and add tile. fail does nothing, so the grid keeps its
     * previous items.
     */
    private void loadSubscriptions(final int page) {
        taskId = RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            List<Person> result = null;

            @Override
            public void run(Object param) throws AbsException {
                result = Cache.getSubscribedPublicAccounts(page);

            }

            @Override
            public void success(Object param) {

                if (result != null && result.size() > 0) {
                    mHandler.obtainMessage(17, result).sendToTarget();
                } else {
                    mHandler.obtainMessage(19).sendToTarget();
                }
            }

            @Override
            public void fail(Object param, AbsException exception) {

            }

        });
    }

    /**
     * Opens the chat screen for one account, passing its id, the Person itself, name, opened
     * state, default phone and menu as extras. FLAG_ACTIVITY_CLEAR_TOP clears any activities above
     * an existing ChatActivity in the task rather than stacking another one over them.
     */
    private void openChatActivity(Person person) {
        Intent intent = new Intent();
        intent.putExtra("userId", person.id);
        intent.putExtra("header", person);
        intent.putExtra("title", person.name);
        intent.putExtra("hasOpened", person.hasOpened());
        intent.putExtra("defaultPhone", person.defaultPhone);
        intent.putExtra("menu", (Serializable) person.menu);
        intent.setClass(this, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Opens the info screen with request code 16, but returns at once when the person is null or
     * hasOpened is negative; 0 and above are allowed.
     */
    private void openPublicInfo(Person person) {
        if (person != null && person.hasOpened >= 0) {
            // can open
        } else {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, PublicInfoActivity.class);
        intent.putExtra("userId", person.id);
        intent.putExtra("header", person);
        startActivityForResult(intent, 16);
    }

    /**
     * Opens an existing group chat. The userId extra is added only when the group has exactly one
     * participant. Groups with groupType 2 or above are always marked as opened. For lower types
     * the first participant's state is used, so such a group must have at least one participant.
     */
    private void openGroupChat(ChatGroup chatGroup) {
        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("groupId", chatGroup.groupId);
        intent.putExtra("header", chatGroup);
        intent.putExtra("title", chatGroup.groupName);
        if (chatGroup.paticipant.size() == 1) {
            intent.putExtra("userId", chatGroup.paticipant.get(0).id);
        }

        if (chatGroup.groupType >= 2) {
            intent.putExtra("hasOpened", true);
        } else {
            intent.putExtra("hasOpened", chatGroup.paticipant.get(0).hasOpened());
        }

        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * The right button is labelled refresh and starts a server refresh; the left button closes the
     * screen.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setRightBtnStatus(View.VISIBLE);
        getTitleBar().setRightBtnText(R.string.webview_refresh);
        getTitleBar().setTopTitle(R.string.ext_561);

        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshSubscriptions();
            }
        });
    }

    /**
     * Resets the shared page index so the next opening of this screen starts from page 0, and
     * plays the slide-back transition.
     */
    @Override
    public void finish() {
        super.finish();
        currentPage = 0;
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 17 is the add screen and 16 the info screen; either one reloads the current page only on
        // RESULT_OK.
        switch (requestCode) {
            case 17:
                if (Activity.RESULT_OK == resultCode) {
                    loadSubscriptions(currentPage);
                }
                break;
            case 16:
                if (Activity.RESULT_OK == resultCode) {
                    loadSubscriptions(currentPage);
                }
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_act_public_subscription);

        initTitleBar(this);
        progressDialog = new ProgressDialog(this);

        // The adapter must exist before either load path below, because their handler messages
        // call showSubscriptions and notifyDataSetChanged on it.
        initRecyclerView();

        long lastSubscribeTime = ClientConfig.getInstance().getPrefixedLong(ChatManager.getInstance()
                .getCust3gNo(), "last_subscribe_public_time");
        // 86400000 ms is 24 hours. A refresh stored 25 hours ago gives 90,000,000 ms, at least the
        // limit, so the server is asked again. One stored 2 hours ago gives 7,200,000 ms, so page
        // 0 is read from the cache instead.
        if (System.currentTimeMillis() - lastSubscribeTime >= 86400000) {
            refreshSubscriptions();
        } else {
            try {
                loadSubscriptions(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so every message is handled
     * there, where the dialog, item list and adapter may be touched. Codes: 0 hides and 1 shows
     * the progress dialog, and 16 only redraws. 17 shows the attached list, 18 reloads the current
     * page after a server refresh, and 19 resets the grid to the header and add tile.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    progressDialog.dismiss();
                }
                break;
                case 1: {
                    progressDialog.setMessage(getString(R.string.ext_562));
                    progressDialog.show();
                }
                break;
                case 16:

                    adapter.notifyDataSetChanged();
                    break;
                case 17:
                    List<Person> subscriptions = (List<Person>) msg.obj;
                    showSubscriptions(subscriptions);
                    break;
                case 18:
                    loadSubscriptions(currentPage);
                    break;
                case 19:
                    items.clear();
                    addHeaderItems();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and dropped and the shared page index is reset. A load task
        // started here is cancelled when its id is positive.
        progressDialog.dismiss();
        progressDialog = null;
        currentPage = 0;

        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        if (taskId > 0) {
            RequestManager.getInstance().getExecutor().cancelTask(taskId, true);
        }
    }

    protected void onPause() {
        super.onPause();
        // Tells EContactApplication that an activity is no longer visible; onResume reports the
        // reverse.
        EContactApplication.setActivityInvisible();
    }

    protected void onResume() {
        super.onResume();
        EContactApplication.setActivityVisible();
    }
}

/*
 * Shows colleagues recommended by the server and lets the user invite them. In select mode it also
 * keeps a horizontal strip of selected persons with a confirm button. Select mode takes its
 * starting list from SelectedPersonStore and clears the store. Confirm, and in select mode the
 * title back button and the back key, put selectedPersons back into the store and finish with
 * RESULT_OK. The request callback's run fills responseData, and success builds the list adapter
 * from it. Invite callbacks mark contacts with status 1 (start), 2 (done) or 3 (failed).
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.domain.ShareInfo;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.InviteContactAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.openaccess.request.RecommendsRequest;
import com.dornemex.openaccess.request.UsersResponse;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.NetworkSender;

import java.util.ArrayList;
import java.util.List;

//我的推荐页
public class LocalContactRecommendActivity extends SwipeBackActivity {

    private ListView contactListView;

    private TextView emptyView;

    private InviteContactAdapter recommendAdapter;

    private SelectedPersonAdapter selectedAdapter;

    /**
     * Replaced on success by the list built from the response; updateInviteStatus scans it.
     */
    private List<PhoneContact> recommendUsers = null;

    /**
     * Id returned by RequestManager.request for the recommendation call.
     */
    private int requestId = -1;

    private HorizontalListView selectedListView;
    private TextView confirmButton;
    private RelativeLayout bottomLayout;
    /**
     * selectedAdapter is built on this same list object in initView, so later changes are made in
     * place with clear, addAll and remove, followed by a notify.
     */
    public List<Person> selectedPersons = new ArrayList<Person>();
    /**
     * Selected persons whose pinyin equals ServerConfig.extSuffix. Rebuilt in removeSelectedPerson
     * and appended to the end by refreshSelectedView.
     */
    private List<Person> pinnedPersons = new ArrayList<Person>();

    private String fromWhere = "";

    private boolean  isSelectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_localcontactrecommend);
        isSelectMode = getIntent().getBooleanExtra("intent_is_from_selectmodel",false);
        if(isSelectMode){
            // The store is cleared after reading, so the next screen that reads it does not
            // receive this list.
            selectedPersons = (List) SelectedPersonStore.getInstance().getObject();
            SelectedPersonStore.getInstance().setObject(null);
        }
        fromWhere = getIntent().getStringExtra("fromwhere");
        setupTitleBar();
        initView();
        loadRecommendations();
    }

    /**
     * Drops entries whose pinyin equals extSuffix, then appends pinnedPersons. With selected [A,
     * X, B], X matching and pinned empty, the result is [A, B]; with pinned [X] it is [A, B, X].
     */
    private void refreshSelectedView() {
        List<Person> tempList = new ArrayList<Person>();
        for(Person p : selectedPersons){
            // Calling equals on extSuffix keeps a null pinyin from throwing.
            if(!ServerConfig.extSuffix.equals(p.pinyin)){
                tempList.add(p);
            }
        }
        if(selectedPersons != null){
            selectedPersons.clear();
            selectedPersons.addAll(tempList);
        }
        if(pinnedPersons != null && !pinnedPersons.isEmpty()){
            selectedPersons.addAll(pinnedPersons);
        }

        selectedAdapter.notifyDataSetChanged();
        // With 3 selected, the button shows the sized label with 3 and is enabled; with none it
        // shows the default label and is disabled.
        if(selectedPersons.size() > 0) {
            if("bottom_right".equals("bottom_right")){
                confirmButton.setText(getString(R.string.personcontactselect_btn_text_with_size, selectedPersons.size()));
                confirmButton.setEnabled(true);
            }
            bottomLayout.postInvalidate();
        }else{
            if("bottom_right".equals("bottom_right")){
                confirmButton.setText(getString(R.string.personcontactselect_default_btnText));
                confirmButton.setEnabled(false);
            }
        }
    }

    private void loadRecommendations() {
        // Starts from an empty list, so updateInviteStatus can loop over it before a response
        // arrives.
        recommendUsers = new ArrayList<PhoneContact>();
        requestRecommendations();
    }

    private void requestRecommendations() {

        LoadingDialogHelper.getInstance().showDialog(LocalContactRecommendActivity.this,
                getString(R.string.contact_please_wait));
        // send request
        requestId = RequestManager.request(null, new RequestManager.RequestCallback() {

            // Shared by run, which assigns it, and onRequestSucceeded, which reads it, within this
            // one callback instance.
            private UsersResponse responseData = null;

            @Override
            public void success(Object data) {
                onRequestSucceeded((String) data);
            }

            @Override
            public void fail(Object data, AbsException exception) {
                onRequestFailed((String) data, exception);
            }

            @Override
            public void run(Object data) throws AbsException {
                doRequest((String) data);
            }

            public void onRequestFailed(String data, AbsException exception) {

                LoadingDialogHelper.getInstance().dismissDialog();
            }

            public void onRequestSucceeded(String data) {

                // Null when run never created a response object.
                if (responseData == null) {
                    return;
                }

                if (responseData.success) {

                    // Converts responseData.users into the contacts shown in the list.
                    recommendUsers = PhoneContact
                            .getHottestPeoples(responseData.users);

                    if (recommendUsers == null
                            || recommendUsers.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        recommendAdapter = new InviteContactAdapter(
                                LocalContactRecommendActivity.this,
                                recommendUsers);
                        recommendAdapter.setShowHitCount(true);
                        recommendAdapter.setShowTitle(false);
                        recommendAdapter.setInviteResultListener(new InviteContactAdapter.InviteResultListener() {

                            @Override
                            public void onInviteDone(PhoneContact contact, String sharContent, boolean smsSupported, ShareInfo shareInfo) {
                                // Status 2 marks a finished invite; only this case reports the
                                // invite to TrackUtils, with fromWhere and the recommend-way key.
                                updateInviteStatus(contact, 2);
                                TrackUtils.reportInviteSendNew(CurrentUser.get().isAdmin(),
                                        ClientConfig.getInstance().getIsInviteApprove(),
                                        fromWhere, getResources().getString(R.string.invite_way_key_recommend));
                            }

                            @Override
                            public void onInviteStart(PhoneContact contact) {
                                updateInviteStatus(contact, 1);
                            }

                            @Override
                            public void onInviteFailed(PhoneContact contact) {
                                updateInviteStatus(contact, 3);
                            }
                        });
                        contactListView.setAdapter(recommendAdapter);
                    }
                    LoadingDialogHelper.getInstance().dismissDialog();

                } else {
                    // An unsuccessful response shows the same empty view as an empty list.
                    emptyView.setVisibility(View.VISIBLE);
                    LoadingDialogHelper.getInstance().dismissDialog();
                }

            }

            public void doRequest(String data) throws AbsException {

                RecommendsRequest request = new RecommendsRequest();
                responseData = new UsersResponse();

                NetworkSender.send(request, responseData);

            }
        });

    }

    private void updateInviteStatus(PhoneContact phoneContact, int status) {

        // Updates the passed object and every list entry with the same map key. If two entries
        // share a key, both get the new status.
        phoneContact.inviteStauts = status;

        for (PhoneContact pc : recommendUsers) {
            if (pc.getMapKey().equals(phoneContact.getMapKey())) {
                pc.inviteStauts = status;
            }

        }

        // Non-null here, because these callbacks are registered only on recommendAdapter.
        recommendAdapter.notifyDataSetChanged();
    }

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithSelection();
        }
    };

    /**
     * The confirm path adds two true extras that the back paths do not set.
     */
    private void finishWithSelection() {
        Intent resault = new Intent();
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        resault.putExtra("intent_is_confirm_to_end",true);
        resault.putExtra("Finish",true);
        setResult(RESULT_OK, resault);
        finish();
    }

    private void removeSelectedPerson(Person person) {

        // indexOf removes only the first matching entry.
        if(selectedPersons.contains(person)){
            int index = selectedPersons.indexOf(person);
            selectedPersons.remove(index);
        }
        if(selectedPersons.size() > 0){
            confirmButton.setText(getString(R.string.personcontactselect_btn_text_with_size, selectedPersons.size()));
            confirmButton.setEnabled(true);
        }else{
            confirmButton.setText(getString(R.string.personcontactselect_default_btnText));
            confirmButton.setEnabled(false);
        }
        selectedAdapter.notifyDataSetChanged();
        // pinnedPersons is rebuilt from what remains selected, so a removed pinned person is not
        // appended again by refreshSelectedView.
        pinnedPersons.clear();
        if(selectedPersons != null && !selectedPersons.isEmpty()){
            for(Person pp : selectedPersons){
                if(ServerConfig.extSuffix.equals(pp.pinyin)){
                    pinnedPersons.add(pp);
                }
            }
        }
        // Null until a successful, non-empty response has built the adapter.
        if(recommendAdapter != null){
            recommendAdapter.notifyDataSetChanged();
        }
    }

    private void initView(){
        contactListView = (ListView) findViewById(R.id.lv_local_recommend);
        emptyView = (TextView) findViewById(R.id.tv_show_recommend_null);
        contactListView.setDivider(null);
        contactListView.setDividerHeight(0);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(confirmClickListener);
        bottomLayout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);
        // The selection strip and confirm button are visible only in select mode.
        bottomLayout.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        selectedListView = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        selectedAdapter = new SelectedPersonAdapter(this, selectedPersons);
        selectedListView.setAdapter(selectedAdapter);
        // Runs after the adapter is attached, because it notifies selectedAdapter, which must
        // already exist.
        refreshSelectedView();
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Guards against a click position past the end of the list.
                if(position < selectedPersons.size()){

                    Person person = selectedPersons.get(position);

                    if(person == null){
                        return;
                    }

                    removeSelectedPerson(person);
                }
            }
        });
    }

    @Override
    protected void setupTitleBar() {
        titleBar = (TitleBar) this.findViewById(R.id.titlebar);
        titleBar.setBtnStyleDark(true);
        String titleString = getString(R.string.nav_back);
        if ((getIntent() != null && !TextUtils.isEmpty(getIntent()
                .getStringExtra("BUNDLE_TITLEBAR_TITLE")))) {
        }
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopTitle(R.string.contact_colleague_recommend);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isSelectMode){
                    Intent resault = new Intent();
                    SelectedPersonStore.getInstance().setObject(selectedPersons);
                    setResult(RESULT_OK, resault);
                }

                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // In select mode the back key is consumed: the selection is stored, RESULT_OK is set, the
        // activity finishes and true is returned. Other cases use the default handling.
        if(isSelectMode && keyCode == KeyEvent.KEYCODE_BACK) {
            Intent resault = new Intent();
            SelectedPersonStore.getInstance().setObject(selectedPersons);
            setResult(RESULT_OK, resault);
            finish();
            ret = true;
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}

/*
 * Lists a contact's leaders, both default and assigned, and lets the user add or delete assigned
 * ones. onCreate builds data, then views, then loads the merged list from the server with
 * ParentsRequest; the footer holding the add button is attached only once that response arrives.
 * Additions go through PersonContactsSelectActivity, whose choice comes back via
 * SelectedPersonStore, is joined into a comma-separated id string and saved with
 * SaveAssignParentsReq before being appended locally. Deletion, offered in edit mode, asks for
 * confirmation, calls DeleteAssignParentsRequest and, on success, removes the entry and recomputes
 * the empty-state hints from the remaining entries' fromType.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.PersonInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.LeaderAdapter;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.DeleteAssignParentsRequest;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.LeaderListResponse;
import com.dornemex.eas.eclite.message.openserver.ParentsRequest;
import com.dornemex.eas.eclite.message.openserver.SaveAssignParentsReq;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人详情页-指定家长页
 */
public class EstablishLeaderActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Shared by reference with leaderAdapter, so entries are changed in place and
     * notifyDataSetChanged is called afterwards.
     */
    List<PersonInfo> leaderList;
    ListView leaderListView;
    LeaderAdapter leaderAdapter;
    LinearLayout footerView,addLeaderButton,noLeaderLayout,noDefaultLayout,noAssignLayout;
    /**
     * requestAddLeader is the contact-picker request code; personChatType is the request code used
     * when opening a leader's profile.
     */
    public final int requestAddLeader=1,personChatType=2;
    private String personId;
    /**
     * Gains the persons added in this session and loses those deleted.
     */
    List<Person> assignedLeaders;
    /**
     * Filled from the load response and recomputed after each delete; they decide whether the
     * no-default and no-assigned hints show.
     */
    private boolean hasAssignLeaders=false,hasDefaultLeaders=false;//是指定 家长 还是原有家长
    /**
     * The value passed on the next right-button tap; setEditMode stores its negation, so taps
     * alternate between entering and leaving edit mode.
     */
    private boolean canEnterEdit=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_establish_leader);
        initTitleBar(this);
        // initData must run first because initViews attaches the adapter it creates, and
        // loadLeaders runs last because its callback uses the layouts found in initViews.
        initData();
        initViews();
        loadLeaders();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.contact_setting_parents);
        titleBar.setRightBtnText(getString(R.string.edit));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles delete mode, as canEnterEdit alternates on each tap.
                setEditMode(canEnterEdit);
                TrackUtils.reportWithLabel("session_settings_manager_edit", "TitleBar");
            }
        });
    }

    /**
     * 初始化一些数据
     * 比如personId 联系人的，家长列表list
     */
    private void initData() {
        leaderList=new ArrayList<>();
        assignedLeaders=new ArrayList<>();
        // null when the extra is absent; it is sent as-is with every request.
        personId=getIntent().getStringExtra("INTENT_PERSONID");
        leaderAdapter=new LeaderAdapter(leaderList,this);
        leaderAdapter.setPersonId(personId);
    }

    /**
     * 加载原有家长及指定家长
     */
    private void loadLeaders() {
        ParentsRequest request=new ParentsRequest();
        request.personId=personId;
        // On success with a non-empty mergedLeaders, appends the leaders and shows each section's
        // empty hint from the response flags; an empty result shows noLeaderLayout instead. The
        // footer is added and the adapter refreshed even after a failed response, so the add
        // button can still be reached.
        NetRequestHelper.execute2(request, new LeaderListResponse(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse response) {
                if(response.isSuccess()){
                    LeaderListResponse res= (LeaderListResponse) response;
                    List<PersonInfo> result=res.mergedLeaders;
                    if(null!=result&&result.size()>0){
                        leaderList.addAll(result);
                        noLeaderLayout.setVisibility(View.GONE);
                        if(!res.hasDefaultLeaders){
                            hasAssignLeaders=false;
                            noDefaultLayout.setVisibility(View.VISIBLE);//原有家长显示 该人暂无家长
                        }else{
                            hasDefaultLeaders=true;
                            noDefaultLayout.setVisibility(View.GONE);
                        }
                        if(!res.hasAssignLeaders){
                            hasAssignLeaders=false;
                            noAssignLayout.setVisibility(View.VISIBLE);//指定家长显示添加按钮
                        }else{
                            hasAssignLeaders=true;
                            noAssignLayout.setVisibility(View.GONE);
                        }
                    }else{
                        noLeaderLayout.setVisibility(View.VISIBLE);//原有家长及指定家长都为空
                    }
                }
                leaderListView.addFooterView(footerView);
                leaderAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews() {

        LayoutInflater inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        leaderListView=(ListView) findViewById(R.id.lv_leader);
        leaderListView.setAdapter(leaderAdapter);
        footerView = (LinearLayout) inflater.inflate(
                R.layout.establist_listview_footer, null);
        addLeaderButton=(LinearLayout) footerView.findViewById(R.id.ll_footer_addLeader);
        addLeaderButton.setOnClickListener(this);
        noLeaderLayout=(LinearLayout) findViewById(R.id.ll_show_whennoleader);
        // This hint lives in the footer, so it only appears after loadLeaders attaches the footer.
        noAssignLayout=(LinearLayout) footerView.findViewById(R.id.ll_show_when_noassign);
        noDefaultLayout=(LinearLayout) findViewById(R.id.ll_show_when_nodefault);
        leaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check rejects taps on the footer: with 3 leaders the footer is
                // position 3, which equals the size and is skipped.
                if(null!=leaderList&&position>=0&&position<leaderList.size()){
                    IntentHelper.openUserInfoByIdForResult(EstablishLeaderActivity.this,leaderList.get(position).personId,personChatType);
                }
            }
        });
        leaderListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        leaderAdapter.setDeleteListener(new LeaderAdapter.LeaderDeleteListener() {
            @Override
            public void onLeaderDelete(final PersonInfo person) {
                // Only the delete button in the confirmation dialog sends the removal request.
                DialogUtils.showDialog(EstablishLeaderActivity.this,null,getString(R.string.contact_delete_assign_leaders_warning),getString(R.string.cancel),null,getString(R.string.delete), new com.melvenix.android.dailog.DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        removeLeader(person.personId);
                    }
                });

            }
        });
    }
    /**
     * Joins ids with commas and no trailing comma, so ids a, b and c give "a,b,c". A single person
     * gives just its id, and a null or empty list gives "".
     */
    private String joinPersonIds(List<Person> persons){
        String personIds="";
        if(null!=persons&&persons.size()>0) {
            int size=persons.size();
            if (size==1){
                personIds=persons.get(0).id;
            }else{
                for (int i = 0; i < size; i++) {
                    personIds += persons.get(i).id;
                    if(i!=size-1){
                        personIds+=",";
                    }
                }
            }

        }
        return personIds;
    }
    private void appendLeaders(List<Person> persons){
        if(null!=persons&&persons.size()>0){
            if(leaderList==null){
                leaderList=new ArrayList<>();
            }
            // position is the current size on each pass, so every person is appended at the end,
            // marked fromType 2 and type 3, which removeLeader later counts as assigned.
            for(int i=0;i<persons.size();i++){
                PersonInfo personInfo=new PersonInfo();
                int position=leaderList.size();
                personInfo.fromType=2;
                personInfo.personId=persons.get(i).id;
                personInfo.personName=persons.get(i).name;
                personInfo.photoUrl=persons.get(i).photoUrl;
                personInfo.type=3;
                leaderList.add(position,personInfo);
            }
            leaderAdapter.notifyDataSetChanged();
        }
    }
    /**
     * @param assignParentIds 指定家长集合
     * @param persons 指定家长 list
     */
    private void addLeaders(final String assignParentIds, final List<Person> persons) {
        // An empty id string sends nothing.
        if(!StringUtils2.isEmpty(assignParentIds)){
            SaveAssignParentsReq request=new SaveAssignParentsReq();
            request.assignParentIds=assignParentIds;
            request.personId=personId;
            NetRequestHelper.execute4(this, request, new EmptyResponse2(), new ResultCallback<BaseResponse>() {
                @Override
                public void onResult(BaseResponse response) {
                    // Local lists change only after the server accepts the save; the no-assigned
                    // hint is hidden because at least one assigned leader now exists.
                    if(response.isSuccess()){
                        appendLeaders(persons);
                        if(assignedLeaders==null){
                            assignedLeaders=new ArrayList<>();
                        }
                        assignedLeaders.addAll(persons);
                        if(hasDefaultLeaders){
                            noDefaultLayout.setVisibility(View.GONE);
                        }else{
                            noDefaultLayout.setVisibility(View.VISIBLE);
                        }
                        noAssignLayout.setVisibility(View.GONE);
                    }else{
                        ToastUtils.showShortToast(EstablishLeaderActivity.this,response.getError());
                    }
                    // Cleared after either outcome, so a later picker result can't reuse this
                    // selection.
                    SelectedPersonStore.getInstance().clear();
                }
            });
        }
    }

    /**
     * Shows or hides each row's delete control and swaps the button text between done and edit,
     * then stores the inverse for the next tap.
     */
    private void setEditMode(boolean canEdit) {
        if(canEdit){
            leaderAdapter.setShowDelete(true);
            titleBar.setRightBtnText(getString(R.string.done));
            leaderAdapter.notifyDataSetChanged();
        }else{
            leaderAdapter.setShowDelete(false);
            titleBar.setRightBtnText(getString(R.string.edit));
            leaderAdapter.notifyDataSetChanged();
        }
        canEnterEdit=!canEdit;

    }

    /**
     * Changes local state only after the server confirms. Only the first matching entry is removed
     * from each list. Both flags are then recomputed from the remaining leaderList, so removing
     * the only assigned leader while a default one remains keeps hasDefaultLeaders true and shows
     * noAssignLayout.
     */
    private void removeLeader(final String leaderId) {
        if(!StringUtils2.isEmpty(leaderId)){
            DeleteAssignParentsRequest request=new DeleteAssignParentsRequest();
            request.assignParentIds=leaderId;
            request.personId=personId;
            NetRequestHelper.execute4(this, request, new EmptyResponse2(), new ResultCallback<BaseResponse>() {
                @Override
                public void onResult(BaseResponse response) {
                    if(response.isSuccess()){
                        if(null!=leaderList){
                            for(int i=0;i<leaderList.size();i++){
                                if(leaderId.equals(leaderList.get(i).personId)){
                                    leaderList.remove(i);
                                    break;
                                }
                            }
                            if(null!=assignedLeaders&&!assignedLeaders.isEmpty()){
                                for(int i=0;i<assignedLeaders.size();i++){
                                    if(assignedLeaders.get(i).id.equals(leaderId)){
                                        assignedLeaders.remove(i);
                                        break;
                                    }
                                }
                            }
                            // Reset first so that only entries that remain can set them again.
                            hasAssignLeaders=false;
                            hasDefaultLeaders=false;
                            for(int i=0;i<leaderList.size();i++){
                                if(leaderList.get(i).fromType==1){
                                    hasDefaultLeaders=true;
                                    break;
                                }
                            }
                            for(int i=0;i<leaderList.size();i++){
                                if(leaderList.get(i).fromType==2){
                                    hasAssignLeaders=true;
                                    break;
                                }
                            }
                            if(hasDefaultLeaders){
                                noDefaultLayout.setVisibility(View.GONE);
                            }else{
                                noDefaultLayout.setVisibility(View.VISIBLE);
                            }
                            if(hasAssignLeaders){
                                noAssignLayout.setVisibility(View.GONE);
                            }else {
                                noAssignLayout.setVisibility(View.VISIBLE);
                            }
                            leaderAdapter.notifyDataSetChanged();
                        }
                    }else{
                        ToastUtils.showShortToast(EstablishLeaderActivity.this,response.getError());
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The intent must be non-null even though the selection arrives through
        // SelectedPersonStore, not in its extras.
        if(data!=null&&resultCode==RESULT_OK){
            switch(requestCode){
                case requestAddLeader:
                    List<Person> selectedPersons = (List<Person>) SelectedPersonStore.getInstance().getObject();
                    // An empty selection ends here, so no request is made.
                    if (selectedPersons == null || selectedPersons.isEmpty()) {
                        return;
                    }
                    String personIds = joinPersonIds(selectedPersons);
                    addLeaders(personIds,selectedPersons);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ll_footer_addLeader:
                Intent intent=new Intent();
                // Sends the ids of every listed leader, default and assigned, together with a flag
                // that marks the picker as opened for assigning leaders.
                ArrayList<String> tempList=new ArrayList<>();
                if(null!=leaderList){
                    for(int i=0;i<leaderList.size();i++){
                        tempList.add(leaderList.get(i).personId);
                    }
                }
                intent.putExtra("intent_is_from_assign_leader",true);
                intent.putExtra("intent_leaderid_list",tempList);
                intent.setClass(EstablishLeaderActivity.this, PersonContactsSelectActivity.class);
                // The result comes back in onActivityResult under requestAddLeader.
                startActivityForResult(intent, requestAddLeader);
                break;
            default:
                break;
        }
    }
}

/*
 * Fetches the department list from the network and turns it into the mixed row list the screen
 * shows. fetchDeptGroups shows the loading dialog and sends a DeptListRequest. On the main thread
 * it hides the dialog, then either reports an error or hands the departments to handleDeptGroups.
 * That method walks the departments in order, adding a title row first, a confirm button where
 * departments without a group give way to ones with a group, and one row per department. It then
 * passes the finished list to the presenter.
 */
package com.galvonex.ui.activity.departmentGroup;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.domain.OrgGroupInfo;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.DeptListRequest;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 拉取部门群组 数据实现类
 */

public class DeptGroupDataLoader {

    /**
     * Despite its name this holds the presenter, which forwards every result on to the activity.
     */
    private DeptGroupListContract.Presenter view;

    public DeptGroupDataLoader(DeptGroupListContract.Presenter view){

        this.view = view;
    }

    private void handleDeptGroups(List<OrgGroupInfo> groupList) {

        // A null or empty list shows an error toast and leaves the rows already on screen
        // unchanged.
        if (groupList == null || groupList.size() == 0) {
           view.showError(SystemUtils.getString2(R.string.no_deptment_data));
           return;
        }

        List<Object> list = new ArrayList<>();

        // True while the walk is still among the group-less departments that follow the create
        // heading; it turns false at the first grouped entry, so at most one button is added.
        boolean deptSelect = false;

        for (int i = 0; i < groupList.size(); i++) {

            // The heading depends only on the first entry's groupId.
            if(i == 0){
            // 如果groupId为空，就是创建部门群 ,否则就是查看部门群
                if(TextUtils.isEmpty(groupList.get(0).getGroupId())){

                    list.add(new TitleItem(SystemUtils.getString2(R.string.choose_deptment_create_group)));
                    deptSelect = true;

                }else {
                    list.add(new TitleItem(SystemUtils.getString2(R.string.has_create_deptment_group)));
                }

            }

            // Example: for [A, B, C] where only C has a groupId, A adds the create heading, A and
            // B become Dept rows, and C adds the button and then a DeptGroupItem row. If the first
            // entry already has a group, no button is added.
            if(deptSelect && !TextUtils.isEmpty(groupList.get(i).getGroupId())){ // 从部门选择变成部分群组，加一个确认选择btn

                list.add(new ButtonItem(SystemUtils.getString2(R.string.sure)));

                deptSelect = false;

            }

            // Each entry goes in as the row type the list has a binder for: a department without
            // a group as a Dept, one that has its group as a DeptGroupItem.
            list.add(new Gson().fromJson(new Gson().toJson(groupList.get(i)),
                    TextUtils.isEmpty(groupList.get(i).getGroupId()) ? Dept.class : DeptGroupItem.class));
        }

        view.showDeptGroups(list);
    }

    public void fetchDeptGroups(){


        view.showLoading();
        DeptListRequest req = new DeptListRequest(null);


        RequestManager.getInstance().executeObservable(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( new Consumer<NetworkResponse2<DeptListRequest.DeptListResult>>() {
                    @Override
                    public void accept(NetworkResponse2<DeptListRequest.DeptListResult> listNetworkResponse2) throws Exception {

                        view.hideLoading();
                        // A null response gets the generic no-data message; an unsuccessful one or
                        // one without a result shows the server's error text.
                        if (listNetworkResponse2 == null) {
                            view.showError(SystemUtils.getString2(R.string.no_data));
                        } else if (listNetworkResponse2.isSuccess() && listNetworkResponse2.getResult() != null) {
   
                            handleDeptGroups(listNetworkResponse2.getResult().depts);

                        } else {
                            view.showError(listNetworkResponse2.getError().getErrorMessage());
                        }


                    }
        });



    }
}

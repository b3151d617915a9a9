/*
 * Connects the activity to DeptGroupDataLoader: loadData starts the fetch, and each display
 * callback the loader makes is passed unchanged to the view.
 */
package com.galvonex.ui.activity.departmentGroup;

import java.util.List;

/**
 * 部门群组列表 Presenter
 **/

public class DeptGroupListPresenter implements DeptGroupListContract.Presenter {

    private DeptGroupListContract.View2 view;

    private DeptGroupDataLoader dataLoader;

    public DeptGroupListPresenter(DeptGroupListContract.View2 _view) {

        view = _view;
        // The loader is given this presenter rather than the view, so all of its results come back
        // through the forwarding methods below.
        dataLoader = new DeptGroupDataLoader(this);
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }

    @Override
    public void showLoading() {

        view.showLoading();
    }

    @Override
    public void loadData() {

        dataLoader.fetchDeptGroups();

    }

    @Override
    public void showDeptGroups(List<Object> objectList) {

        view.showDeptGroups(objectList);
    }

    @Override
    public void showError(String errorMsg) {
        view.showError(errorMsg);
    }


}

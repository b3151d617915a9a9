/*
 * Pairs the presenter and view interfaces of the department group screen. Presenter repeats the
 * view's display methods so the data loader, which only knows the presenter, can report its
 * results through it.
 */
package com.galvonex.ui.activity.departmentGroup;

import java.util.List;

/**
 * 部门群组列表 简单MVP实现
 */
public interface DeptGroupListContract {

    interface Presenter{

        void hideLoading();

        void showLoading();

        void  loadData();

        void showDeptGroups(List<Object> objectList);

        void showError(String errorMsg);
    }

    interface View2 {

        void hideLoading();

        void showLoading();

        void showDeptGroups(List<Object> objectList);

        void showError(String errorMsg);


    }


}

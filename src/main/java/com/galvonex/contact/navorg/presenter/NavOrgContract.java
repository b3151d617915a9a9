package com.galvonex.contact.navorg.presenter;

import android.content.Intent;

import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.navorg.DeptAdminPanel;
import com.galvonex.contact.navorg.model.OrgItem;

import java.util.List;

/**
 * Contract between the organization navigation screen and its presenter. The presenter changes the
 * screen only through View2, and the view forwards user actions only through Presenter.
 */
public interface NavOrgContract {
    /**
     * Each setXxxVisible method toggles one region of the screen on its own. showResult and
     * showEmpty report the outcome of a load as a whole.
     */
    interface View2 {
        /**
         * 设置搜索框可见
         *
         * @param visible true为可见，false为不可见
         */
        void setEmptyViewVisible(boolean visible);

        /**
         * 设置标题栏可见
         *
         * @param visible true为可见，false为不可见
         */
        void setUnallotMenuVisible(boolean visible);

        /**
         * 设置tab页可见
         *
         * @param visible true为可见，false为不可见
         */
        void setInviteMenuVisible(boolean visible);

        /**
         * 列表空状态可见
         *
         * @param visible true为可见，false为不可见
         */
        void setAdminSettingVisible(boolean visible);

        /**
         * 设置管理员条可见
         *
         * @param visible true为可见，false为不可见
         */
        void setAdminMenuVisible(boolean visible);

        /**
         * 设置快速查找条可见
         *
         * @param visible true为可见，false为不可见
         */
        void setDeptSettingMenuVisible(boolean visible);

        /**
         * 设置组织列表可见
         *
         * @param visible true为可见，false为不可见
         */
        void setLeaderMenuVisible(boolean visible);

        /**
         * 当前页面加载状态设置可见
         *
         * @param visible true为可见，false为不可见
         */
        void setAddButtonVisible(boolean visible);

        /**
         * 加载提示语可见
         *
         * @param visible true为可见，false为不可见
         */
        void setDeptGroupVisible(boolean visible);

        /**
         * 显示空视图
         */
        void onOrgChanged();

        /**
         * 展示页面加载结果
         *
         * @param success   加载是否成功
         * @param isEmpty   加载结果是否为空
         * @param emptyText 空视图展示的文本
         */
        void updateSelectAllState(boolean success, boolean isEmpty, String emptyText);

        /**
         * 设置是否展示编辑模式的界面
         *
         * @param show 是否展示
         */
        void setBreadcrumbVisible(Boolean show);

        /**
         * 展示组织管理员
         *
         * @param managers 组织管理员列表
         */
        void showSelectedPersons(List<Person> managers);

        /**
         * 展示部门列表
         *
         * @param orgInfos 部门列表
         */
        void showBreadcrumb(List<OrgInfo> orgInfos);

        /**
         * 展示可快速索引的人员
         *
         * @param items adapter数据源
         */
        void showItems(List<Object> items);

        /**
         * 展示加载状态变化信息
         *
         * @param fromUser 是否由用户请求
         * @param text     提示文本
         */
        void showTitleRight(boolean fromUser, String text);
    }

    /**
     * The load methods' own docs say they read parameters passed in earlier. So setIntent and
     * attachView should run before loadOrgs, loadManagers, loadQuickPersons or loadDepartments.
     */
    interface Presenter {
        /**
         * 添加View
         *
         * @param view
         */
        void setView(View2 view);

        /**
         * 添加部门管理面板
         *
         * @param attach 部门管理面板
         */
        void setAdminPanel(DeptAdminPanel attach);

        /**
         * 完成了界面初始化，等待数据填充
         */
        void refreshList();

        /**
         * 通过先前传递入的参数，加载组织架构信息
         */
        void toggleSelectAll();

        /**
         * 通过先前传递入的参数，加载管理员信息
         */
        void onBack();

        /**
         * 通过先前传递入的参数，加载快速查找人员信息
         */
        void openUnallotDepartment();

        /**
         * 通过先前传递入的参数，加载展示可快速索引的人员信息
         */
        void openUnallotPersonSelect();

        /**
         * 刷新部门列表
         */
        void onConfirm();

        /**
         * 查看某部门下的人员
         */
        void onTitleRightClick();

        /**
         * 搜索
         */
        void setSelectedResult();

        /**
         * 切换发起群聊的选择模式
         */
        void sendAdminLoginRequest();

        void openSearch();

        /**
         * 查看选中的人员信息
         * @param person 选中的人员信息
         */
        void onPersonClick(Person person);

        /**
         * 查看某部门下的人员
         * @param org 选中的部门信息
         * @param item 列表数据信息
         */
        void onOrgChecked(OrgInfo org, OrgItem item);

        /**
         * 刷新可快速定位的人员顺序
         * @param fromPosition 原来的位置信息
         * @param toPosition 移动后的位置信息
         */
        void onItemMoved(int fromPosition, int toPosition);

        /**
         * 设置为选择模式（发起群聊等）
         * @param selectMode 选择模式
         */
        void selectPendingPersons(boolean selectMode);

        /**
         * Supplies the parameters that the load methods read. Call it before any load.
         */
        void setIntent(Intent intent);

        /**
         * 设置是否能展示搜索栏
         * @param visible 展示标志
         */
        void selectCurrentOrg(boolean visible);

        /**
         * 选中某个tab页
         * @param index tab页
         */
        void setType(int index);

        /**
         * 刷新某个tab页数据
         * @param index tab页
         */
        void setLimitType(int index);

        /**
         * 查询符合查找条件的人员
         * @param keyword 查询关键字
         */
        void loadOrg(String keyword);

        /**
         * 获取部门列表跳转的结果
         * @param requestCode 请求码
         * @param activityResult 返回码
         * @param intent 返回消息
         */
        void onActivityResult(int requestCode, int activityResult, Intent intent);
    }

}

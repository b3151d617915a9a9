/*
 * Declares the two-way contract for a role-member picker. The presenter is given the group to
 * load, the members to exclude, any preselected roles and the single or multiple choice mode. It
 * reports back through View callbacks for the member list, the current selection, the empty state
 * and the loading indicator.
 */
package com.galvonex.contact.role.select;

import com.galvonex.contact.domain.ContactRole;

import java.util.List;

public class RoleContract {
    /**
     * presenter
     */
    public interface Presenter {
        void attachView(View view);
        /**
         * 拉取角色分组成员
         *
         * @param appId
         * @param groupId
         */
        void loadGroupMembers(String appId, String groupId);

        /**
         * 勾选一个用户
         *
         * @param person
         */
        void toggleSelection(ContactRole person);

        /**
         * 排除名单
         */
        void setExcludedMembers(List<ContactRole> members);

        /**
         * 添加已选定的名单
         *
         * @param selected
         */
        void addSelectedMembers(List<ContactRole> selected);

        /**
         * 设置是否多选
         */
        void setMultiChoice(boolean multiChoice);

        /**
         * 全选或取消全选
         */
        void selectAll(boolean selectAll);

        /**
         * Narrows the loaded members by a keyword. In RoleSelectPresenter an empty keyword
         * restores the full list.
         */
        void filterMembers(String keyWord);

    }

    public interface View {
        void showSelectedMembers(List<ContactRole> selected);
        void showMembers(List<ContactRole> members);
        /**
         * Toggles the "nothing to show" state independently of the list itself.
         */
        void setEmptyVisible(boolean isEmpty);
        void setLoading(boolean isLoading);
    }
}

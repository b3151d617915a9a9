/*
 * Declares the contract for a screen that browses roles by app. The presenter loads role groups
 * for an app id, searches role members by keyword, and resolves person ids from local storage. The
 * View receives each result both as a flat list and as the per-type list it was flattened from,
 * plus empty-state and loading flags for groups and for search results.
 */
package com.galvonex.contact.role.select;

import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.domain.ContactRole;
import com.galvonex.contact.domain.RoleTag;
import com.galvonex.contact.domain.RoleTypeRoles;
import com.galvonex.contact.domain.RoleTypeTags;

import java.util.List;

public class RoleDataContract {

    /**
     * presenter
     */
    public interface Presenter {
        void attachView(View view);

        /**
         * 拉取相关数据
         *
         * @param appId
         */
        void loadRolesByAppIds(String appId);

        /**
         * 搜索数据
         *
         * @param keyword 搜索关键词
         */
        void searchPersons(String keyword,String appId);

        /**
         * Resolves people by their ids and delivers them through View.showPersons.
         */
        void loadPersonsByIds(List<String> ids);
    }

    public interface View {
        /*
        展现角色组
         */
        void showRoleGroups(List<RoleTag> roleTags, List<RoleTypeTags> list);

        /*
        展现搜索到的角色
         */
        void showRoleMembers(List<ContactRole> roleTags, List<RoleTypeRoles> list);

        /**
         * Receives Person records looked up by id, separate from the role results.
         */
        void showPersons(List<Person> list);

        /*
        没有数据
         */
        void setEmptyStateVisible(boolean flag);

        /*
        搜索结果为空
         */
        void setPersonsEmptyVisible(boolean flag);


        void setLoading(boolean flag);
    }

}

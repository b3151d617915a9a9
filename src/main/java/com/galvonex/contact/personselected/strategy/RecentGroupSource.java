/*
 * Person source that turns recent chat groups into placeholder Person entries so that groups can
 * be listed alongside persons; the keyword is ignored.
 */
package com.galvonex.contact.personselected.strategy;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.contact.personselected.callback.PersonSource;

import java.util.ArrayList;
import java.util.List;

public class RecentGroupSource implements PersonSource {
    private GroupCacheDao groupDao;

    /**
     * Each group becomes a Person marked isFake, with the group's id, name and header image, the
     * recent-chat string as sortLetter, and status 3. A null list yields an empty list.
     */
    private List<Person> toPersons(List<ChatGroup> rawList) {
        List<Person> PersonList = new ArrayList<>();
        if (rawList != null) {
            for (int i = 0; i < rawList.size(); i++) {
                ChatGroup group = rawList.get(i);
                Person p = new Person();
                p.id = group.groupId;
                p.isFake = true;
                p.isNotShowJob = true;// 标示不显示职位信息
                p.photoUrl = group.headerUrl;
                p.name = group.groupName;
                p.sortLetter = CursorUtils.getString(R.string.contact_recent_chat);
                p.status = 3;
                PersonList.add(p);
            }
        }
        return PersonList;

    }

    @Override
    public List<Person> load(String keyword) {
        groupDao = new GroupCacheDao(MelvenixApplication.getContext());
        // Passes 100 to getRecentGroups and converts whatever it returns.
        return toPersons(GroupCacheDao.getRecentGroups(100));
    }
}

/*
 * Lazily created singleton that fetches the organisation's unallotted persons over the network and
 * maps each returned entry to a cached Person. fetchUnallotted reads the response object as soon
 * as NetworkSender.send returns, so send must have filled it by then.
 */
package com.galvonex.contact.personselected.presenter;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse2;
import com.dornemex.eas.eclite.message.openserver.OrgPersonsRequest;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.NetworkSender;

import java.util.ArrayList;
import java.util.List;

public class PersonSelectManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile PersonSelectManager instance = null;

    public static PersonSelectManager getInstance() {
        if (instance == null) {
            synchronized (PersonSelectManager.class) {
                if (instance == null) {
                    instance = new PersonSelectManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns an empty list, never null, when the request fails or has no unallotted entries. Ids
     * missing from Cache are skipped, so the result can be shorter than the response.
     */
    public List<Person> fetchUnallotted() {
        OrgPersonsRequest request = new OrgPersonsRequest();
        request.orgId = "unallotPersons";
        OrgDetailResponse2 response = new OrgDetailResponse2();
        NetworkSender.send(request, response);

        List<Person> persons = new ArrayList<>();
        if (response.isOk() && response.unallotPersons != null) {
            persons = new ArrayList<>();
            for (OrgInfo info : response.unallotPersons) {
                Person person = Cache.getPersonByWbId(info.personId);
                if (person != null) {
                    persons.add(person);
                }
            }
        }
        return persons;
    }
}

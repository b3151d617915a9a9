/*
 * Fetches the member list of one cooperative space over the network and returns it as persons; the
 * first argument must be a PersonSelectData whose object is a SpaceInfo.
 */
package com.galvonex.contact.commperson.loader;

import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.cooperativespace.request.SpaceUserListRequest;
import com.galvonex.contact.domain.SpaceInfo;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.List;

public class CooperativeSpaceLoader implements PersonLoader {
    @Override
    public List<Person> load(Object... obj) {
        PersonSelectData parms = (PersonSelectData) obj[0];
        if (parms != null) {
            SpaceInfo spaceInfo = (SpaceInfo) parms.getObject();
            SpaceUserListRequest request = new SpaceUserListRequest(null);
            String spaceId = spaceInfo.getId();
            String eid = spaceInfo.getEid();
            String userType = spaceInfo.getUserType();
            // Asks for page 1 with size 10000, so only that single page of users is ever returned.
            request.setPage(1);
            request.setPartnerId(eid);
            request.setSize(10000);
            request.setSpaceId(spaceId);
            request.setUserType(userType);
            NetworkResponse2 netWorkR = RequestManager.getInstance().executeSync(request);
            // A missing or unsuccessful response, like a null first argument, yields null rather
            // than an empty list.
            if (netWorkR != null && netWorkR.isSuccess()) {
                return (List<Person>) netWorkR.getResult();
            }
        }
        return null;
    }
}

/*
 * Person source that fetches the app admins from the server with a synchronous request, ignoring
 * the keyword.
 */
package com.galvonex.contact.personselected.strategy;

import com.galvonex.contact.personselected.callback.PersonSource;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.AppAdminsRequest;
import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public class ServerPersonSource implements PersonSource {
    @Override
    public List<Person> load(String keyword) {
        AppAdminsRequest request = new AppAdminsRequest(null);
        NetworkResponse2 response = RequestManager.getInstance().executeSync(request);
        // Returns null when there is no response or it is unsuccessful; on success the result is
        // cast to AppAdminsResult and its admins list is returned as is.
        if (response != null && response.isSuccess()) {
            AppAdminsRequest.AppAdminsResult result = (AppAdminsRequest.AppAdminsResult) response.getResult();
            return result.admins;
        }
        return null;
    }
}

/*
 * Exposes a bound service whose binder answers one remote lookup. It runs the incoming text
 * through the search engine, takes the first hit's id, loads that person from the cache and copies
 * four of its fields into a PersonInfo for the caller.
 */
package com.dornemex.eas.eclite;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dornemex.eas.eclite.aidl.AidlServerService.AidlServerStub;
import com.dornemex.eas.eclite.aidl.PersonInfo;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.search.SearchEngine;
import com.dornemex.eas.eclite.search.SearchHit;

import java.util.List;

public class AidlServerService extends Service {

    private AidlServerStub binder = new AidlServerStub() {
        @Override
        public PersonInfo getPerson(String content) {
            PersonInfo personInfo = null;
            try {
                List<SearchHit> searchHits
                        = SearchEngine.getInstance().searchWithResults(content);

                // No hits gives null without touching the cache.
                if (searchHits == null || searchHits.isEmpty()) {
                    return null;
                }

                // Only the first hit is used; if the cache returns null, the field reads below
                // throw and the catch turns the answer into null.
                Person person = Cache.getPersonByIdCached(searchHits.get(0).getId());

                personInfo = new PersonInfo();
                personInfo.id = person.id;
                personInfo.name = person.name;
                personInfo.orgName = person.department;
                personInfo.positionName = person.jobTitle;

            } catch (Exception e) {
                e.printStackTrace();
                personInfo = null;
            }
            return personInfo;
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        // Every client receives the same stub instance held in the field.
        return binder;
    }

}

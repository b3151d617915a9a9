/*
 * Sorts a list of persons the caller already holds and returns the result as a new list, with no
 * network access.
 */
package com.galvonex.contact.commperson.loader;

import com.melvenix.android.util.ContactSortUtils;
import com.dornemex.eas.eclite.model.Person;

import java.util.ArrayList;
import java.util.List;

public class LocalPersonLoader implements PersonLoader {

    @Override
    public List<Person> load(Object... parms) {
        // This fresh list is what every path returns, so a null or empty source, or a null sort
        // result, gives an empty list rather than null.
        List<Person> sourceList = new ArrayList<Person>();
        PersonSelectData personSelectData = (PersonSelectData) parms[0];
        Object datas = personSelectData.getObject();
        if (datas != null) {
            @SuppressWarnings("unchecked")
            List<Person> sourceLi = (List<Person>) datas;
            if (!sourceLi.isEmpty()) {
                List<Person> sorted_contacts = ContactSortUtils.sortContactsBy(
                        sourceLi, "A");
                if (sorted_contacts != null) {
                    sourceList.addAll(sorted_contacts);
                }
            }
        }
        return sourceList;
    }

}

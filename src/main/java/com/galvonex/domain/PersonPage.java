/*
 * Holds one page of people together with a separate total count. Nothing here keeps total in step
 * with the size of personsList.
 */
package com.galvonex.domain;

import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public class PersonPage {
    private List<Person> personsList;
    private int total;

    public List<Person> getPersonsList() {
        return personsList;
    }

    public int getTotal() {
        return total;
    }

    public void setPersonsList(List<Person> personsList) {
        this.personsList = personsList;
    }

    public void setTotal(int total) {
        this.total = total;
    }


}

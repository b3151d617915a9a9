/*
 * Pairs the detailed Person with a ContactPerson for one detail view. Both start null and are set
 * independently.
 */
package com.galvonex.contact.xtuserinfo.model;

import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.Person;

/**
 * 详情数据模型
 */
public class PersonDetailHolder {
    private Person personDetail;//人员详情
    private ContactPerson personInfo;//来自通讯录的人员

    public void setPersonDetail(Person personDetail) {
        this.personDetail = personDetail;
    }

    public void setPersonInfo(ContactPerson personInfo) {
        this.personInfo = personInfo;
    }

    public Person getPersonDetail() {
        return personDetail;
    }
}

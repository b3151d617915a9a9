/*
 * Gathers what a person card shows. It holds name, gender and contact level, the photo as a
 * BitmapDrawable and as a URL, a work status text, an external-person flag and the full Person
 * record. Every field is filled through its setter.
 */
package com.galvonex.contact.xtuserinfo.model;

import android.graphics.drawable.BitmapDrawable;

import com.dornemex.eas.eclite.model.Person;

public class PersonCardData {

    private String name;
    /**
     * gender and contactLevel default to 0 when not set.
     */
    private int gender;
    private int contactLevel;
    /**
     * photo and photoUrl are independent; setting one leaves the other unchanged.
     */
    private BitmapDrawable photo;
    private String photoUrl;
    /**
     * Plain status text rather than a WorkStatus object; null until set.
     */
    private String workStatus;
    private boolean isExtPerson;
    private Person personDetail;

    public void setPhoto(BitmapDrawable value) {
        photo = value;
    }

    public int getGender() {
        return gender;
    }

    public int getContactLevel() {
        return contactLevel;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public void setPersonDetail(Person personDetail) {
        this.personDetail = personDetail;
    }

    public Person getPersonDetail() {
        return personDetail;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setExtPerson(boolean isExtPerson) {
        this.isExtPerson = isExtPerson;
    }

    public boolean isExtPerson() {
        return isExtPerson;
    }

    public void setContactLevel(int contactLevel) {
        this.contactLevel = contactLevel;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }


}

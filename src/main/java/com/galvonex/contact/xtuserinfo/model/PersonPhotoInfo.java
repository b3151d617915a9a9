/*
 * Holds card details for one person: id, job title, department and photo URL. All are strings that
 * stay null until set.
 */
package com.galvonex.contact.xtuserinfo.model;

/*
人员名片信息
 */
public class PersonPhotoInfo {
    private String title;
    private String department;
    private String personId;
    /**
     * Only the URL is stored here; loading the image is up to the caller.
     */
    private String photoUrl;


    public String getTitle() {
        return title;
    }

    public String getDepartment() {
        return department;
    }

    public String getPersonId() {
        return personId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}

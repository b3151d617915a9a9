/*
 * Row model for a person in an org member list, pairing the Person with the OrgInfo whose job text
 * the row shows, plus a divider flag and a check state. The check state starts as GONE, which
 * hides the check mark.
 */
package com.galvonex.contact.navorg.model;

import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;

public class PersonItem {

    private OrgInfo orgInfo;
    private boolean showDivider;
    private Person personDetail;

    public OrgInfo getOrgInfo() {
        return orgInfo;
    }

    private SelectState checkState = SelectState.GONE;

    public void setCheckState(SelectState checkState) {
        this.checkState = checkState;
    }

    public void setOrgInfo(OrgInfo orgInfo) {
        this.orgInfo = orgInfo;
    }

    public SelectState getCheckState() {
        return checkState;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setPersonDetail(Person person){
        this.personDetail = person;
    }

    public Person getPersonDetail(){
        return personDetail;
    }

    //选中状态
    public enum SelectState{
        /**
         * NavContactAdapter maps SELECT, UN_SELECT and DISABLE to their own check drawables and
         * GONE to a hidden check.
         */
        GONE,UN_SELECT,SELECT, DISABLE
    }

}

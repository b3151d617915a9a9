/*
 * Decodes one organization's detail: its id, name and parent, its child organizations, its people
 * split into leaders and non-leaders, the unallotPersons entries and the chain of parent
 * organizations. decodeBody fills public lists that start empty, and isOnlyMember and isOrgEmpty
 * then answer questions from those lists.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.OrgInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.BaseResponse;

public class OrgDetailResponse2 extends BaseResponse implements Serializable {

    public String name;
    public String id;
    public String parentId;
    public int lastFirstPos;
    public int firstTop;
    public boolean isOrgNull = false;

    public String personCountAll;// 此组织下人员总数
    /**
     * The lists are created with the instance and decodeBody only adds to them, so decoding twice
     * into one instance duplicates entries.
     */
    public ArrayList<OrgInfo> children = new ArrayList<OrgInfo>();
    public ArrayList<OrgInfo> adminPersons = new ArrayList<OrgInfo>();
    public ArrayList<OrgInfo> memberPersons = new ArrayList<OrgInfo>();
    public ArrayList<OrgInfo> allPersons = new ArrayList<OrgInfo>();
    public ArrayList<OrgInfo> unallotPersons = new ArrayList<OrgInfo>();
    public ArrayList<OrgInfo> parentOrgList = new ArrayList<OrgInfo>();
    public int unallotPersonCount = 0;
    public String unallotPersonCountVirtual;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {

        // getJSONObject throws when "data" is missing or is not an object.
        JSONObject data = json.getJSONObject("data");
        if (data != null && !"null".equals(data.toString())) {
            id = data.optString("id");
            name = data.optString("name");
            parentId = data.optString("parentId");
            // optString gives "" for a missing key; only the literal text "null" is mapped to Java
            // null, so {"parentId":"null"} gives parentId == null.
            if ("null".equals(parentId))
                parentId = null;
            personCountAll = data.optString("personCount");
            unallotPersonCount = data.optInt("unallotPersonCount");
            unallotPersonCountVirtual = data.optString("unallotPersonCountVirtual");
            // 子组织
            JSONArray childrenArray = data.optJSONArray("children");
            if (childrenArray != null)
                for (int i = 0; i < childrenArray.length(); i++) {
                    JSONObject json1 = childrenArray.optJSONObject(i);
                    if (json1 != null) {
                        // Child entries copy only id, name, personCount and parentId; elements
                        // that are not objects are skipped.
                        OrgInfo orgInfo = new OrgInfo();
                        orgInfo.id = json1.optString("id");
                        orgInfo.name = json1.optString("name");
                        orgInfo.personCount = json1.optString("personCount");
                        orgInfo.parentId = json1.optString("parentId");
                        children.add(orgInfo);
                    }
                }
            // 组织人员
            JSONArray persons = data.optJSONArray("person");
            if (persons != null)
                for (int i = 0; i < persons.length(); i++) {
                    JSONObject json2 = persons.optJSONObject(i);
                    if (json2 != null) {
                        OrgInfo person = new OrgInfo(json2);
                        // Leaders go to adminPersons and everyone else to memberPersons.
                        if (person.isLeader()) {
                            adminPersons.add(person);
                        } else {
                            memberPersons.add(person);
                        }
                    }
                }
            // allPersons lists leaders before members whatever the server order: persons [m1, L1,
            // m2] give allPersons [L1, m1, m2].
            allPersons.addAll(adminPersons);
            allPersons.addAll(memberPersons);

            JSONArray unallotPersonsArray = data.optJSONArray("unallotPersons");
            if (unallotPersonsArray != null)
                for (int i = 0; i < unallotPersonsArray.length(); i++) {
                    JSONObject json1 = unallotPersonsArray.optJSONObject(i);
                    if (json1 != null) {
                        // Unlike children, these are built by the OrgInfo constructor from the
                        // whole element.
                        OrgInfo person = new OrgInfo(json1);
                        unallotPersons.add(person);
                    }
                }
            JSONArray jsonParentOrgList = data.optJSONArray("parentOrgList");
            if (jsonParentOrgList != null && jsonParentOrgList.length() > 0) {
                for (int i = 0; i < jsonParentOrgList.length(); i++) {
                    JSONObject json1 = jsonParentOrgList.optJSONObject(i);
                    if (json1 != null) {
                        // Parent organizations keep only name and id.
                        OrgInfo person = new OrgInfo();
                        person.name = json1.optString("name");
                        person.id = json1.optString("id");
                        parentOrgList.add(person);
                    }
                }
            }
        } else {
            isOrgNull = true;
        }
    }

    /**
     * True only with no child organizations and at least one non-leader; an organization whose
     * people are all leaders returns false.
     */
    public boolean isOnlyMember() {
        return children.isEmpty() && !memberPersons.isEmpty();
    }

    /**
     * unallotPersons and parentOrgList are not consulted, so an organization holding only
     * unallotPersons still counts as empty.
     */
    public boolean isOrgEmpty() {
        return children.isEmpty() && allPersons.isEmpty();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isOrgNull() {
        return isOrgNull;
    }

    /**
     * Only overwrites the flag; the lists and other fields are left as they are.
     */
    public void setOrgNull(boolean isNull) {
        isOrgNull = isNull;
    }
}

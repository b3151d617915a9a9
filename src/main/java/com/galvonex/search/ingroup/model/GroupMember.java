/*
 * Holds a member's display name and person id in public fields filled by the constructor.
 */
package com.galvonex.search.ingroup.model;

public class GroupMember {

    public String name;

    public String personId;

    public GroupMember(String name, String personId) {
        this.name = name;
        this.personId = personId;
    }
}

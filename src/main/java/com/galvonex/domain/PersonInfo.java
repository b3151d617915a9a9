/*
 * Public-field record of one person: ids, department, team name and work status.
 */
package com.galvonex.domain;

public class PersonInfo {
    public String department;
    public String personId;
    public String teamName;
    public String wbUserId;
    public String workStatus;
}

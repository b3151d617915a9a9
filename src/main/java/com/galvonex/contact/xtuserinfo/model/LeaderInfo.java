/*
 * Groups a user's leaders with a title, two flags about the current user, and a LeaderType that
 * starts as DEFAULT_LEADER. setLeaders keeps the list by reference, so later changes to that list
 * show here too. The list is null until that setter runs.
 */
package com.galvonex.contact.xtuserinfo.model;

import com.melvenix.android.domain.PersonInfo;
import com.galvonex.contact.xtuserinfo.adapter.LeaderAdapter.LeaderType;

import java.util.List;

/*
用户的领导列表
 */
public class LeaderInfo {
    /*    leaderTitle	    领导标题
        leader	        当前用户是否为领导
        secondary	    当前用户是否为次要领导
        leaders 	    领导列表 */
    private LeaderType leaderType = LeaderType.DEFAULT_LEADER;
    private String leaderTitle;
    private boolean leader;
    private boolean secondary;
    private List<PersonInfo> leaders;

    public LeaderType getLeaderType() {
        return leaderType;
    }

    public String getLeaderTitle() {
        return leaderTitle;
    }

    public boolean isLeader() {
        return leader;
    }

    public boolean isSecondary() {
        return secondary;
    }

    public List<PersonInfo> getLeaders() {
        return leaders;
    }

    /**
     * Passing null replaces the DEFAULT_LEADER default with null.
     */
    public void setLeaderType(LeaderType leaderType) {
        this.leaderType = leaderType;
    }

    public void setLeaders(List<PersonInfo> leaders) {
        this.leaders = leaders;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    public void setLeaderTitle(String leaderTitle) {
        this.leaderTitle = leaderTitle;
    }
}

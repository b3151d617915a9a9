/*
 * Decodes a person's leaders from two lists in the data object, default and assigned. Each list is
 * kept on its own with a has flag, and mergeLeaders then joins both into one PersonInfo list. The
 * merged list holds defaults first and assigned leaders after, and fromType records which list
 * each entry came from.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.domain.AssignLeader;
import com.melvenix.android.domain.DefaultLeader;
import com.melvenix.android.domain.PersonInfo;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LeaderListResponse extends BaseResponse {
    public List<PersonInfo> mergedLeaders;
    public List<DefaultLeader> defaultLeaders;
    public List<AssignLeader> assignLeaders;
    public boolean hasAssignLeaders = false;
    public boolean hasDefaultLeaders = false;

    // 合并两类负责人
    private void mergeLeaders(List<DefaultLeader> defaultLeaders, List<AssignLeader> assignLeaders) {
    	// Replaces any earlier merged list, so each decode rebuilds it; a null or empty input list
    	// adds nothing.
    	mergedLeaders = new ArrayList<PersonInfo>();
    	if (defaultLeaders != null && defaultLeaders.size() > 0) {
    		PersonInfo personInfo;
    		for (int i = 0; i < defaultLeaders.size(); i++) {
    			personInfo = new PersonInfo();
    			personInfo.type = defaultLeaders.get(i).type;
    			personInfo.personId = defaultLeaders.get(i).personId;
    			personInfo.photoUrl = defaultLeaders.get(i).photoUrl;
    			personInfo.personName = defaultLeaders.get(i).personName;
    			// fromType 1 marks entries copied from default leaders, which keep their own type.
    			personInfo.fromType = 1;
    			mergedLeaders.add(personInfo);
    		}
    	}
    	
    	if (assignLeaders != null && assignLeaders.size() > 0) {
    		PersonInfo personInfo;
    		for (int i = 0; i < assignLeaders.size(); i++) {
    			personInfo = new PersonInfo();
    			// Assigned entries are always given type 3 and fromType 2, whatever type they had.
    			personInfo.type = 3;
    			personInfo.personId = assignLeaders.get(i).personId;
    			personInfo.photoUrl = assignLeaders.get(i).photoUrl;
    			personInfo.personName = assignLeaders.get(i).personName;
    			personInfo.fromType = 2;
    			mergedLeaders.add(personInfo);
    		}
    	}
    }
    
	@Override
	protected void decodeBody(JSONObject body) throws Exception {
        // Without a data object, all three lists stay null and both flags keep false.
        JSONObject data = body.optJSONObject("data");

        if (data != null) {

            defaultLeaders = new ArrayList<>();
            assignLeaders = new ArrayList<>();

            // getJSONArray throws if defaultParentList is missing or is not an array, and that
            // ends the decode.
            List<DefaultLeader> defaultParents = DefaultLeader.getDefaultLeaderList(data.getJSONArray("defaultParentList"));
            if(defaultParents != null && defaultParents.size() > 0){
                defaultLeaders.addAll(defaultParents);
                // The flag turns true only when at least one entry was parsed.
                hasDefaultLeaders = true;
            }

            List<AssignLeader> assignParents = AssignLeader.getAssignLeaderList(data.getJSONArray("assignParentList"));
            if(assignParents != null && assignParents.size() > 0){
                assignLeaders.addAll(assignParents);
                hasAssignLeaders = true;
            }
            
            mergeLeaders(defaultLeaders, assignLeaders);
        }
	}
}

/*
 * Serializable holder for one company network entry in the network list. It holds the id, name,
 * linked network id, message count, user id, status and the people attached to the entry.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.PersonBrief;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class OpenNetworkItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String wbNetworkId;
	/**
	 * Starts at zero, and the list parsing never sets it.
	 */
	public long msg_count =0;
	public String userId;
	/**
	 * Taken from the attached person's status, defaulting to 1 when no person is present. The list
	 * response treats 1 as active and 3 as disabled.
	 */
	public int status;

	/**
	 * Transient, so Java serialization drops the list, and it comes back null rather than empty
	 * after deserialization.
	 */
	public transient List<PersonBrief> personModels = new LinkedList<PersonBrief>();

	public String getId() {
	return id;
}

	public long getMsg_count() {
		return msg_count;
	}
	
	
	public String getName() {
		return name;
	}

	public List<PersonBrief> getPersonModels() {
		return personModels;
	}

	public String getUserId() {
		return userId;
	}

	public String getWbNetworkId() {
		return wbNetworkId;
	}


	public void setId(String id) {
	this.id = id;
}

	public void setMsg_count(long msg_count) {
		this.msg_count = msg_count;
	}

	public void setName(String name) {
		this.name = name;
	}
	

	public void setPersonModels(List<PersonBrief> personModels) {
		this.personModels = personModels;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setWbNetworkId(String wbNetworkId) {
		this.wbNetworkId = wbNetworkId;
	}
}

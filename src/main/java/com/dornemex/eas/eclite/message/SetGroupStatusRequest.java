/*
 * Sets one group attribute: groupId and the key name go as string parameters and value as an int
 * parameter, which is 0 when unset.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class SetGroupStatusRequest extends BaseRequest {
	
	/*
	 * 设置群属性
		参数：
		
		groupId 群id
		key 属性名
		value 属性值
	 */
	public String groupId;
	
	public String key;
	
	public int value;

	@Override
	public Header[] getParams() {
		return Header.withHeader("groupId", groupId).
				add("key", key).
				addInt("value", value).build();
	}

	@Override
	public void init() {
		setTypeAndPath(1, "ecLite/convers/setGroupStatus");
	}
}

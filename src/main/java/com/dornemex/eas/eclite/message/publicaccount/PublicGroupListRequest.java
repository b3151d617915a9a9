/*
 * Fetches the groups of one public account page by page. Setters fill publicId, lastUpdateTime and
 * offset. getParams sends these as headers together with the fixed count and useMS flag, in a type
 * 1 request to the group list path.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

/**
 * 公共群列表请求
 * 
 * 说明：支持传入和公共号最后更新时间进行增量式查询
 * 
 */
public class PublicGroupListRequest extends BaseRequest {

	private String lastUpdateTime;  //上次主动请求更新时间
	
	private String publicId;  	// 公共号ID
   
    private int offset = 0; //偏移量
    
    /**
     * No setter exists, so every request asks for 200 entries and offset starts at 0; getCount
     * lets callers read this page size.
     */
    private int count = 200;  //请求条数

	@Override
	public Header[] getParams() {
    	return Header.withHeader("publicId", this.publicId)
    				 .withHeader("lastUpdateTime", this.lastUpdateTime)
    				 .addInt("offset", this.offset)
    				 .addInt("count", this.count)
    				 .addBoolean("useMS", true)
    				 .toArray();
	}

	@Override
	public void init() {
		setTypeAndPath(1, "ecLite/convers/public/groupList.action");
	}
	
	public int getCount() {
		return count;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

}

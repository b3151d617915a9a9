/*
 * GET request to the version-control path. getParams sends the package name, channel, version
 * code, eid and location as parameters.
 */
package com.galvonex.update;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class UpdateVersionRequest extends BaseRequest {
	
	public String packageName;
	public String versionCode;
	public String channel;
	public String eid;
	/**
	 * Stays 0 unless set. UpdateManager's paths set 1 for silent checks and 2 for interactive
	 * ones.
	 */
	public int location = 0;

    @Override
    public Header[] getParams() {
        return Header.withHeader("packageName", this.packageName)
        .withHeader("channel", this.channel)
        .withHeader("versionCode", this.versionCode)
        .withHeader("eid", this.eid)
        .addInt("location", this.location)
        .toArray();
    }

    @Override
    public void init() {
        setMethod("GET");
        setTypeAndPath(7, "version-control/rest/updateV/updateVs.json");
    }
}

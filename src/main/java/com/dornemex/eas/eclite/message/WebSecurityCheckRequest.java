/*
 * Sends a url as the only param to the web security check action under type 3.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class WebSecurityCheckRequest extends BaseRequest {
	public String url;
    @Override
    public Header[] getParams() {
        return Header.withHeader("url", url).toArray();
    }

    @Override
    public void init() {
        setTypeAndPath(3, "websecurity/check");
    }
}

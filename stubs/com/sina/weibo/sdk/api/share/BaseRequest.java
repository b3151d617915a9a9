// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk, the old 3.x share API): the Weibo app cannot be reached here; a request to the Weibo app.
package com.sina.weibo.sdk.api.share;

public class BaseRequest {
    public String transaction;
}

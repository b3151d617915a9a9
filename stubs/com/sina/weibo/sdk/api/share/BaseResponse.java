// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk, the old 3.x share API): the Weibo app cannot be reached here; the answer of the Weibo app (errCode 0 ok, 1 cancelled, 2 failed).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}

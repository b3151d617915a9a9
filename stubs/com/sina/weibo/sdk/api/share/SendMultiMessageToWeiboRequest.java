// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk, the old 3.x share API): the Weibo app cannot be reached here; the share request.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}

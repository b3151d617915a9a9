// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk, the old 3.x share API): the Weibo app cannot be reached here; a message of text, image and media.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}

package com.galvonex.im.chat.entity;

/**
 * A news message with several articles (see ImageTextMsg.isTypeNewsMutil).
 */
public class MultiImageTextMsg extends ImageTextMsg {

    public MultiImageTextMsg(ImageTextMsg msg) {
        super(msg);
    }
}

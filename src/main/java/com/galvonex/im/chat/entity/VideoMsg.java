package com.galvonex.im.chat.entity;

import com.dornemex.eas.eclite.model.Message2;

/**
 * A video message: a file message of kind 3.
 */
public class VideoMsg extends FileMessageWrapper {

    public VideoMsg() {
    }

    public VideoMsg(Message2 msg) {
        super(msg);
    }

}

/*
 * Voice message item that reuses VoiceMessage's field copy and recognized-text parsing unchanged.
 */
package com.galvonex.im.chat.ocr;

import com.dornemex.eas.eclite.model.Message2;

public class OcrMessageItem extends VoiceMessage {

    public OcrMessageItem(Message2 msg) {
        super(msg);
    }

}

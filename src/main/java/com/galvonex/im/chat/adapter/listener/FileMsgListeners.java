package com.galvonex.im.chat.adapter.listener;

import android.view.View;
import com.galvonex.im.chat.entity.FileMessageWrapper;

public class FileMsgListeners {

    /**
     * A tap on a file message.
     */
    public interface FileMsgListener {
        void onClick(View view, FileMessageWrapper file);
    }
}

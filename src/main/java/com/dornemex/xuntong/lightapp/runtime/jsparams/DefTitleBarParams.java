package com.dornemex.xuntong.lightapp.runtime.jsparams;

import com.galvonex.request.IProguardKeeper;

import lombok.Data;

/**
 * defTitleBar: the page's left, right and second right title-bar buttons. A button of type -1 is
 * the back button; resId picks one of the built-in icons; visible is 1 or 0.
 */
@Data
public class DefTitleBarParams implements IProguardKeeper {
    private BtnDefParam left;
    private BtnDefParam right;
    private BtnDefParam right2;

    public static class BtnDefParam implements IProguardKeeper {
        public int type;
        public int resId = -1;
        public String text;
        public int visible = 1;
        public int unReadCount;
        public String callbackId;
    }
}

package com.dornemex.xuntong.lightapp.runtime.jsbridge.context;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.TopTextShareData;

/**
 * The page's host shares the text the page puts on top (cloudoffice.shareText).
 */
public interface TopTextShareCallback {

    void shareTopText(TopTextShareData data);
}

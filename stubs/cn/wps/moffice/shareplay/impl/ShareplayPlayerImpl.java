// Stand-in for the WPS share-play SDK (cn.wps.moffice.shareplay, no public artifact; its obfuscated
// names are given readable ones here): the WPS app that plays the shared document is not here; starting or joining a play is refused with a ShareplayException.
package cn.wps.moffice.shareplay.impl;

import android.content.Context;

import cn.wps.moffice.shareplay.ShareplayPlayer;
import cn.wps.moffice.shareplay.exception.ShareplayException;

public class ShareplayPlayerImpl implements ShareplayPlayer {
    private Listener listener;

    public ShareplayPlayerImpl(Context context, Listener listener) {
        this.listener = listener;
    }

    @Override
    public void startShareplay(String file, String password) throws ShareplayException {
        throw new ShareplayException("WPS share play is not available");
    }

    @Override
    public void joinShareplay(String code, String password) throws ShareplayException {
        throw new ShareplayException("WPS share play is not available");
    }

    @Override
    public void stopShareplay() {
    }

    @Override
    public void leaveShareplay() {
    }

    @Override
    public void finishShareplay() {
    }

    @Override
    public void dispose() {
        listener = null;
    }
}

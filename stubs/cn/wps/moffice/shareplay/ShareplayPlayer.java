// Stand-in for the WPS share-play SDK (cn.wps.moffice.shareplay, no public artifact; its obfuscated
// names are given readable ones here): the WPS app that plays the shared document is not here; the player of a shared presentation and its listener.
package cn.wps.moffice.shareplay;

import cn.wps.moffice.shareplay.exception.ShareplayException;

public interface ShareplayPlayer {
    /** Told of the player: its state (0 playing, 1 stopped), its end, and the access code of a started play. */
    interface Listener {
        void onStateChanged(int state);

        void onFinished(int finishCode);

        void onAccessCode(String code, String password);
    }

    void startShareplay(String file, String password) throws ShareplayException;

    void joinShareplay(String code, String password) throws ShareplayException;

    void stopShareplay();

    void leaveShareplay();

    void finishShareplay();

    void dispose();
}

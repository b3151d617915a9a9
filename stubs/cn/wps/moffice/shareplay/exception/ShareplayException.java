// Stand-in for the WPS share-play SDK (cn.wps.moffice.shareplay, no public artifact; its obfuscated
// names are given readable ones here): the WPS app that plays the shared document is not here; thrown when a share play cannot start.
package cn.wps.moffice.shareplay.exception;

public class ShareplayException extends Exception {
    public ShareplayException(String message) {
        super(message);
    }
}

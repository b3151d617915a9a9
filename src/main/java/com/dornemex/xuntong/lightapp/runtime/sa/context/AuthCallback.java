package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * Told by runtime.auth which bridge apis and events the page may use.
 */
public interface AuthCallback {

    void onAuth(String[] apis, String[] events);
}

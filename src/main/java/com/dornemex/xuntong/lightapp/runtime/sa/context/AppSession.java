package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * The light app a page belongs to; its storage is kept under this id.
 */
public interface AppSession {

    String getAppId();
}

// Stand-in for the QQ connect SDK (com.tencent.connect.auth): the app id of a QQ session.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}

// Stand-in for the QQ connect SDK (com.tencent.tauth): the share callbacks the app implements.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

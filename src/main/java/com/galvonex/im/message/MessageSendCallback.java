/*
 * Reports send outcomes, failures and status changes by message id, plus typed notices.
 */
package com.galvonex.im.message;

public interface MessageSendCallback {

    void onSendResult(boolean success, String msgId);

    void onSendFailed(String msgId);

    void onStatusChanged(int status, String msgId);

    void onNotice(int type, String content);
}

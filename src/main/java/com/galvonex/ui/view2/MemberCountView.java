/*
 * Receives an int progress value plus calls to start and dismiss loading.
 */
package com.galvonex.ui.view2;

public interface MemberCountView {

    void showProgress(int progress);

    void startLoading();

    void dismissLoading();
}

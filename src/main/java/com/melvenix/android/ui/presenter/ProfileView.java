/*
 * Contract for the company profile screen: creator name, tip view and team operations.
 */
package com.melvenix.android.ui.presenter;

import com.melvenix.android.ui.view.TipView;

public interface ProfileView extends BaseView {
    void loadCreatorName(String userId);
    void setTipView(TipView view);
    void dissolveTeam(String teamId);
    void quitTeam(String teamId);
    void setCommonTeam(String teamId);
}

/*
 * Extends BaseView with two callbacks: one hands over a list of PortalModel items, the other a
 * list of CommonAd items.
 */
package com.melvenix.android.ui.view;

import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.PortalModel;

import java.util.List;

/**
 * 应用中心列表视图接口
 * 
 */
public interface PortalView extends BaseView {

    void showPortals(List<PortalModel> models);

    void showAds(List<CommonAd> ads);
}

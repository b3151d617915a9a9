package com.melvenix.android.ui.view;

import android.view.View;

import com.galvonex.domain.DynamicMessage;

/**
 * Click on the chat's dynamic-message banner (ChatBannerView). isExpanded is the state the click
 * leads to: true when the banner's content is hidden and is to be shown.
 */
public interface BannerClickListener {
    void onBannerClick(DynamicMessage message, boolean isExpanded, View icon);
}

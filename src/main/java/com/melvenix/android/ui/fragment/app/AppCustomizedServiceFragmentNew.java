/*
 * Fragment that shows a web page in an embedded SimpleWebView.
 */
package com.melvenix.android.ui.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.ui.KDBaseFragment;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.SimpleWebView;

/**
 *
 * 触点微服务版webview
 */
public class AppCustomizedServiceFragmentNew extends KDBaseFragment {

    private String mUrl;

    private SimpleWebView webView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads mUrl only after the super call, when the web view built in onCreateView already
        // exists.
        webView.loadUrl(mUrl);
    }

    /**
     * Runs before onActivityCreated, so the view is found and initialized with the hosting
     * activity before any url is loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fag_app_customized_service_new, container, false);
        webView = (SimpleWebView) content.findViewById(R.id.wv_simple_webview);
        webView.initialize(getActivity());
        return content;
    }
}

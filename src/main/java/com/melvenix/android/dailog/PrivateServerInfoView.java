/*
 * Provides the dialog content for entering private server settings: four text fields are inflated
 * from a layout, and getters read their trimmed values back. Typing in the first field rewrites
 * the endpoint and websocket fields to match, so those two follow the typed host unless they are
 * edited afterwards.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.hqy.yzj.R;

/**
 * 私有服务器地址配置
 */
public class PrivateServerInfoView extends BaseConfirmDialog {

    /**
     * Assigned in createContentView, and the getters read these fields, so the view must be
     * created before any getter is called.
     */
    private EditText melvenixIpInput;
    private EditText melvenixHttpsInput;
    private EditText wsInput;
    private EditText openEndpointInput;

    public PrivateServerInfoView(Activity act) {
        super(act);
    }

    @Override
    public View createContentView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mAct);
        View contentView = layoutInflater.inflate(R.layout.biz_private_server_info, null);

        // 输入框初始化
        melvenixIpInput = (EditText) contentView.findViewById(R.id.private_server_info_kdweiboip);
        melvenixHttpsInput = (EditText) contentView.findViewById(R.id.private_server_info_kdweiboishttps);
        wsInput = (EditText) contentView.findViewById(R.id.private_server_info_ws);
        openEndpointInput = (EditText) contentView.findViewById(R.id.private_server_info_openendpoint);

        melvenixIpInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                openEndpointInput.setText("http://" + s);
                wsInput.setText("ws://" + s + "/xuntong/websocket");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return contentView;
    }

    public String getMelvenixIp() {
        return melvenixIpInput.getText().toString().trim();
    }

    /**
     * True only when the trimmed text is exactly lower-case true; True or 1 give false.
     */
    public boolean isMelvenixHttps() {
        return melvenixHttpsInput.getText().toString().trim().equals("true");
    }

    public String getWsAddress() {
        return wsInput.getText().toString().trim();
    }

    public String getOpenEndpoint() {
        return openEndpointInput.getText().toString().trim();
    }

}

package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.NewMsgFragment;
import com.dornemex.eas.eclite.model.ChatGroup;

/**
 * A conversation list on its own screen (NewMsgFragment with a show type other than the home
 * tab's: public accounts, a group's sessions, another network's sessions). Extras: "ShowType",
 * "GroupName" (the title), "networkId", "PublicId" and "CurrentGroup".
 */
public class NewMsgActivity extends SwipeBackActivity {

    private String groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_msg);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        groupName = extras.getString("GroupName");
        initTitleBar(this);

        if (savedInstanceState == null) {
            NewMsgFragment fragment = NewMsgFragment.newInstance(extras.getInt("ShowType", 0));
            fragment.setShowTitleBar(false);
            fragment.setNetworkId(extras.getString("networkId"));
            fragment.setPublicId(extras.getString("PublicId"));
            if (extras.getSerializable("CurrentGroup") instanceof ChatGroup) {
                fragment.setSelectedGroup((ChatGroup) extras.getSerializable("CurrentGroup"));
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.new_msg_fragment_container, fragment).commit();
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(TextUtils.isEmpty(groupName) ? getString(R.string.ext_323) : groupName);
    }
}

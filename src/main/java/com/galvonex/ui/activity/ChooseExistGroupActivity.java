/*
 * Lists cached chat groups whose participants match the hash given in the intent, so the user can
 * reuse a group or choose to create a new one. The result goes back through
 * RouteBuilder.deliverResult under the intent's callback_id. It is the chosen ChatGroup, null for
 * the create-new row, or a failure when no hash was supplied. onCreate parses the intent first
 * because setupList queries with participantsMd5 and isExtGroup, and the listeners use callbackId.
 */
package com.galvonex.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.GroupCursorAdapter;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.galvonex.framework.router.RouteBuilder;

import java.util.ArrayList;
import java.util.List;

public class ChooseExistGroupActivity extends SwipeBackActivity {

    private View createGroupView;
    private ListView groupListView;

    private GroupCursorAdapter adapter;
    /**
     * Key that routes results back to the caller through RouteBuilder.deliverResult.
     */
    private String callbackId;
    private String participantsMd5;
    private List<ChatGroup> groups = new ArrayList<>();
    /**
     * Passed to the group query along with the hash; false unless the intent sets it.
     */
    private boolean isExtGroup = false;

    private void bindViews() {
        initTitleBar(this);
        createGroupView = findViewById(R.id.ll_create_group);
        groupListView = (ListView) findViewById(R.id.lv_group_list);

    }

    private void setupList() {
        titleBar.setTopTitle(R.string.create_group_choose);
        // The cursor comes from a query on the external-group flag and the participants hash, and
        // the adapter reads its rows from it.
        Cursor cursor = GroupCacheDao.queryByParticipantsMd5(isExtGroup, participantsMd5);
        adapter = new GroupCursorAdapter(this, cursor);
        groupListView.setAdapter(adapter);
    }

    private void setListeners() {
        createGroupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A successful result with a null group tells the caller to create a new group.
                RouteBuilder.deliverResult(true, callbackId, null);
                finish();
            }
        });

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                // Rows that are not ChatGroup instances are ignored, and the screen stays open.
                if (item != null && ChatGroup.class.isInstance(item)) {
                    ChatGroup group = (ChatGroup) item;
                    RouteBuilder.deliverResult(true, callbackId, group);
                    finish();
                }
            }
        });
    }

    private void parseIntent(Intent intent) {
        // Read from getIntent() instead of the parameter; onCreate passes that same intent, so
        // both give the same value.
        callbackId = getIntent().getStringExtra("callback_id");

        if (intent.hasExtra("extra_participants_md5")) {
            participantsMd5 = intent.getStringExtra("extra_participants_md5");
        }
        if (intent.hasExtra("extra_participants_ext_group")) {
            isExtGroup = intent.getBooleanExtra("extra_participants_ext_group", false);
        }
        // With no hash there is nothing to match, so a failed result is delivered and the activity
        // finishes.
        if (TextUtils.isEmpty(participantsMd5)) {
            RouteBuilder.deliverResult(false, callbackId, null);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_group);

        parseIntent(getIntent());
        bindViews();
        setupList();
        setListeners();
    }

}

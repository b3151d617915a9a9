package com.galvonex.projection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 投屏：搜索同一 Wi-Fi 下的投屏设备，点选后开始镜像。
 * Extra "auto_search" (boolean): start searching at once.
 */
public class ProjectionActivity extends SwipeBackActivity implements ProjectionContract.View2 {

    private static final String EXTRA_AUTO_SEARCH = "auto_search";

    private ProjectionContract.Presenter presenter;
    private final List<com.hpplay.model.DeviceInfo2> devices = new ArrayList<>();
    private final List<ProjectionState2> states = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView searchButton;

    public static void start(Activity activity, boolean autoSearch) {
        Intent intent = new Intent(activity, ProjectionActivity.class);
        intent.putExtra(EXTRA_AUTO_SEARCH, autoSearch);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_projection);
        initTitleBar(this);
        presenter = new ProjectionController(this, this);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.projection_device_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.selectDevice(devices.get(position));
            }
        });
        searchButton = (TextView) findViewById(R.id.projection_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toggleConnect();
            }
        });
        presenter.start();
        if (getIntent().getBooleanExtra(EXTRA_AUTO_SEARCH, false)) {
            presenter.toggleConnect();
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.projection_title);
    }

    private void refreshList() {
        adapter.clear();
        for (int i = 0; i < devices.size(); i++) {
            String name = devices.get(i).getDeviceName();
            ProjectionState2 state = states.get(i);
            if (state == ProjectionState2.CONNECTING) {
                name += " " + getString(R.string.projection_connecting);
            } else if (state == ProjectionState2.CONNECTED) {
                name += " " + getString(R.string.projection_connected);
            }
            adapter.add(name);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDevices(List<com.hpplay.model.DeviceInfo2> list) {
        devices.clear();
        states.clear();
        if (list != null) {
            devices.addAll(list);
            for (int i = 0; i < list.size(); i++) {
                states.add(ProjectionState2.NO_CONNECT);
            }
        }
        refreshList();
    }

    @Override
    public void clearDevices() {
        devices.clear();
        states.clear();
        refreshList();
    }

    @Override
    public void onDeviceStateChanged(com.hpplay.model.DeviceInfo2 device, ProjectionState2 state) {
        int index = devices.indexOf(device);
        if (index >= 0) {
            states.set(index, state);
            refreshList();
        }
    }

    @Override
    public void showSearchState(boolean searching) {
        searchButton.setText(searching ? R.string.projection_stop_search : R.string.projection_start_search);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showConfirmDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}

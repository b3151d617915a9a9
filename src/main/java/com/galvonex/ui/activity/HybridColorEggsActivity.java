package com.galvonex.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridSetting;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.SettingEntity;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.galvonex.ui.adapter.HybridColorEggsSettingAdapter;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * Developer screen behind ColorEggsActivity's hybrid row: one editable row per light app (app id,
 * local load path, enabled). The right title button adds a row; the list is saved to
 * AppSettings' hybrid setting when the screen is left, where getHybridSettingPair reads it.
 */
public class HybridColorEggsActivity extends SwipeBackActivity {

    private HybridColorEggsSettingAdapter adapter = new HybridColorEggsSettingAdapter();
    private List<SettingEntity> entities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hybrid_color_eggs);
        initTitleBar(this);
        titleBar.setTopTitle(R.string.hybrid_setting);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(R.string.hybrid_setting_add);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entities.add(new SettingEntity());
                adapter.notifyItemInserted(entities.size() - 1);
            }
        });

        String stored = AppSettings.getHybridColorEggsSetting();
        if (!TextUtils.isEmpty(stored)) {
            try {
                HybridSetting setting = ConfigUtils.getGson().fromJson(stored, HybridSetting.class);
                if (setting != null && setting.getList() != null) {
                    entities.addAll(setting.getList());
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        adapter.setData(entities);
        adapter.setDeleteListener(new HybridColorEggsSettingAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position, SettingEntity entity) {
                entities.remove(entity);
                adapter.notifyDataSetChanged();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_hybrid_setting_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HybridSetting setting = new HybridSetting();
        setting.setList(entities);
        AppSettings.setHybridColorEggsSetting(ConfigUtils.getGson().toJson(setting));
    }
}

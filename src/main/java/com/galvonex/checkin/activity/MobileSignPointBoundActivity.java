/*
 * Lets the user pick one of five fixed radius labels (50, 100, 200, 300 and 500 meters, formatted
 * from one string resource) and returns the picked label. The value passed in under
 * "preboundsvalue" is held in selectedBound, and the adapter puts a check mark on the row whose
 * text equals it. A row tap or a swipe past the threshold ends the screen with RESULT_OK and
 * selectedBound under "forresultpreboundsvalue", so a swipe returns the unchanged previous value.
 */
package com.galvonex.checkin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.common.adapter.BaseListAdapter;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class MobileSignPointBoundActivity extends SwipeBackActivity {

    /**
     * 圈定范围列表
     */
    private ArrayList<String> boundOptions = new ArrayList<>();
    /**
     * 列表
     */
    private ListView boundListView;
    /**
     * 适配器
     */
    private BoundAdapter boundAdapter;
    /**
     * 圈定范围返回值
     */
    private String selectedBound;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initAdapter must come after initViews, which finds the list, and before loadData, which
        // fills the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobilesign_selectbound);
        initTitleBar(this);
        initViews();
        initAdapter();
        initListeners();
        loadData();
        initSwipeBack();

    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
        titleBar.setTopTitle(R.string.checkin_sign_point_range);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        boundListView = (ListView) findViewById(R.id.managment_setcheckpointbound_listview);

    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        boundAdapter = new BoundAdapter(this);
        boundListView.setAdapter(boundAdapter);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        boundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The returned value is the row's displayed text, so the caller receives the
                // formatted label, not a number.
                TextView tv = (TextView) view.findViewById(R.id.tv_sign_boundvalue);
                selectedBound = tv.getText().toString();
                // The check mark is redrawn for the new choice just before the screen finishes.
                boundAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("forresultpreboundsvalue", selectedBound);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Expects extras from the caller. The previous value gets a check mark only if it equals
        // one of the formatted labels exactly.
        Bundle b = getIntent().getExtras();
        selectedBound = b.getString("preboundsvalue");
        boundOptions.add(getString(R.string.checkin_sign_point_bound_meter, 50));
        boundOptions.add(getString(R.string.checkin_sign_point_bound_meter, 100));
        boundOptions.add(getString(R.string.checkin_sign_point_bound_meter, 200));
        boundOptions.add(getString(R.string.checkin_sign_point_bound_meter, 300));
        boundOptions.add(getString(R.string.checkin_sign_point_bound_meter, 500));
        boundAdapter.setItems(boundOptions);

    }

    private class BoundAdapter extends BaseListAdapter<String> {

        public BoundAdapter(Context context) {
            super(context, R.layout.checkpoint_boundselect_item);
        }

        @Override
        protected void bindView(String item, View view, int pos) {
            // The holder is cached in the view's tag, so recycled rows skip the findViewById
            // lookups.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.valueText = (TextView) view.findViewById(R.id.tv_sign_boundvalue);
                holder.checkIcon = (ImageView) view.findViewById(R.id.im_sign_bound);
                view.setTag(holder);
            }
            holder.valueText.setText(item);
            // A null or unmatched selectedBound hides the check on every row.
            if (item.equals(selectedBound)) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
        }

        class ViewHolder {
            TextView valueText;
            ImageView checkIcon;
        }


    }

    private void initSwipeBack() {
        this.getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {

            @Override
            public void onEdgeTouch(int state) {
            }

            @Override
            public void onScrollStateChange(int state, float percent) {
            }

            // Swiping away counts as confirming, so the caller gets RESULT_OK with the current
            // value.
            @Override
            public void onScrollOverThreshold() {
                Intent intent = new Intent();
                intent.putExtra("forresultpreboundsvalue", selectedBound);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}

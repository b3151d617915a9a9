package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.message.openserver.AppListByBrandRequest;
import com.dornemex.eas.eclite.model.BrandInfo;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.openaccess.request.PortalAppListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of one brand (the "brand" section of the app categories, or a cloudhub app-brand link
 * of brand type 0). Extra "bundle_extra_lightapp" is the BrandInfo; a row opens the app's detail
 * page.
 */
public class AppCategoryActivity extends SwipeBackActivity {

    protected BrandInfo brandInfo;
    protected ListView listView;
    private final List<PortalModel> apps = new ArrayList<PortalModel>();
    private final AppRowAdapter adapter = new AppRowAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra("bundle_extra_lightapp");
        brandInfo = extra instanceof BrandInfo ? (BrandInfo) extra : new BrandInfo();
        setContentView(R.layout.act_app_brand);
        initTitleBar(this);
        listView = (ListView) findViewById(R.id.app_brand_list);
        addHeader();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof PortalModel) {
                    IntentHelper.openAppDetail(AppCategoryActivity.this, (PortalModel) item);
                }
            }
        });
        loadApps();
    }

    /** Room for a list header before the adapter is set; the brand list has none. */
    protected void addHeader() {
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        Object extra = getIntent().getSerializableExtra("bundle_extra_lightapp");
        String name = extra instanceof BrandInfo ? ((BrandInfo) extra).brandName : null;
        if (TextUtils.isEmpty(name)) {
            titleBar.setTopTitle(R.string.app_center);
        } else {
            titleBar.setTopTitle(name);
        }
    }

    private void loadApps() {
        AppListByBrandRequest request = new AppListByBrandRequest();
        request.brandId = brandInfo.brandId;
        NetRequestHelper.execute4(this, request, new PortalAppListResponse(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse response) {
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    apps.clear();
                    apps.addAll(((PortalAppListResponse) response).portalModels);
                    adapter.notifyDataSetChanged();
                } else if (!TextUtils.isEmpty(response.getError())) {
                    ToastUtils.showShortToast(AppCategoryActivity.this, response.getError());
                }
            }
        });
    }

    private class AppRowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public PortalModel getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_brand, parent, false);
            }
            PortalModel app = getItem(position);
            ((TextView) convertView.findViewById(R.id.app_brand_item_name)).setText(app.getAppName());
            ((TextView) convertView.findViewById(R.id.app_brand_item_note)).setText(app.getAppNote());
            ImageLoader.loadAppIconImage(parent.getContext(), R.drawable.common_img_place_pic, app.getAppLogo(),
                    (ImageView) convertView.findViewById(R.id.app_brand_item_icon));
            return convertView;
        }
    }
}

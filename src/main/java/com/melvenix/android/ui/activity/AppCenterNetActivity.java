package com.melvenix.android.ui.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;

/**
 * A brand's apps reached from a cloudhub app-brand link of a brand type other than 0: the same
 * list as AppCategoryActivity, with the brand's banner (BrandInfo.bannerPath) above it when the
 * link asks for it ("bundle_extra_banner").
 */
public class AppCenterNetActivity extends AppCategoryActivity {

    @Override
    protected void addHeader() {
        if (getIntent().getBooleanExtra("bundle_extra_banner", false) && !TextUtils.isEmpty(brandInfo.bannerPath)) {
            ImageView banner = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_app_brand_banner, listView, false);
            ImageLoader.loadImageWithPlaceholder(this, brandInfo.bannerPath, banner, R.drawable.common_img_place_pic);
            listView.addHeaderView(banner, null, false);
        }
    }
}

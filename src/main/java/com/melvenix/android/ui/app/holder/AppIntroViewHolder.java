/*
 * Holds the logo, name and intro views of one app-introduction list cell; the constructor looks
 * each up by id once, so an adapter binds data through these fields without searching the layout
 * again.
 */
package com.melvenix.android.ui.app.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;

public class AppIntroViewHolder extends RecyclerView.ViewHolder {
    public ImageView appLogo;
    public TextView appName;
    public TextView appIntro;

    public AppIntroViewHolder(View itemView) {
        super(itemView);
        appLogo = (ImageView) itemView.findViewById(R.id.iv_app_logo);
        appName = (TextView) itemView.findViewById(R.id.tv_app_name);
        appIntro = (TextView) itemView.findViewById(R.id.tv_app_intro);
    }
}

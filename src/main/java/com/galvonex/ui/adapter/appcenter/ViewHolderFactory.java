/*
 * Inflates a row layout for a view type and wraps it in the matching holder; any type other than 0
 * or 1 returns null.
 */
package com.galvonex.ui.adapter.appcenter;

import android.view.LayoutInflater;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;

public class ViewHolderFactory {

    public static BaseCommonViewHolder create(int type) {
        BaseCommonViewHolder viewHolder = null;
        switch (type) {
            case 0:
                // Inflated without a parent, using the application context.
                View view = LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout
                        .role_select_item, null, false);
                viewHolder = new RoleSelectHolder(view);
                break;

            case 1:
                View rootView = LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout
                        .view_holder_simple_setting, null, false);
                viewHolder = new SimpleSettingHolder(rootView);
                break;

        }
        return viewHolder;
    }

    public static class ViewTypes {
        /**
         * Declared before the constants so they read it in order: ROLE_SELECT gets 0 and
         * SIMPLE_SETTING gets 1, matching the cases in create.
         */
        private static int typeCounter = 0;

        public static final int ROLE_SELECT = typeCounter++;

        public static final int SIMPLE_SETTING = typeCounter++;
    }

}

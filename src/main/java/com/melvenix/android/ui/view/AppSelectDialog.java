package com.melvenix.android.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.message.openapi.operation.params.GetActionUnderTakerParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick which app handles a light-app action when several can (JS bridge
 * getActionUnderTaker). Each row shows the app's icon and name; the caller's item listener gets the
 * row position, which indexes the list given to setUnderTakers.
 */
public class AppSelectDialog extends Dialog {

    private final ListView listView;
    private final UnderTakerAdapter adapter = new UnderTakerAdapter();

    public AppSelectDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_app_select, null);
        setContentView(content);
        listView = (ListView) content.findViewById(R.id.app_select_list);
        listView.setAdapter(adapter);
    }

    public void setUnderTakers(List<GetActionUnderTakerParams.UnderTaker> underTakers) {
        adapter.items.clear();
        if (underTakers != null) {
            adapter.items.addAll(underTakers);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    private class UnderTakerAdapter extends BaseAdapter {
        final List<GetActionUnderTakerParams.UnderTaker> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public GetActionUnderTakerParams.UnderTaker getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_app_select_item, parent, false);
            }
            GetActionUnderTakerParams.UnderTaker item = getItem(position);
            ((TextView) convertView.findViewById(R.id.app_select_name)).setText(item.name);
            ImageView icon = (ImageView) convertView.findViewById(R.id.app_select_icon);
            ImageLoader.loadAppIconImage(parent.getContext(), R.drawable.common_img_place_pic, item.icon, icon);
            return convertView;
        }
    }
}

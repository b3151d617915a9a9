/*
 * A dialog fragment that lists two fixed app entries in a vertical RecyclerView. The close icon
 * and the get button do the same thing: notify closeListener if it is present, then dismiss.
 * onCreateView inflates the layout, creates the adapter, fills it through initView and makes the
 * window background transparent.
 */
package com.melvenix.android.ui.view2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.adapter.portal.ExperienceAdapter;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.PortalModel;

import java.util.ArrayList;
import java.util.List;

public class AppExperienceRedPacketDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Optional; onClick checks it for null before calling it.
     */
    private CloseListener closeListener;

    private View mClose;
    private TextView getButton;
    private ExperienceAdapter adapter;
    private RecyclerView appList;

    /**
     * Must run after the adapter is created, since it writes to the adapter. Each FProfile joins
     * localized strings around a number (100 or 1000) that is wrapped in a colored font tag.
     */
    private void initView() {
        List<PortalModel> data = new ArrayList<>();
        PortalModel portalModel = new PortalModel();
        portalModel.setAppName(SystemUtils.getString2(R.string.light_app_4));
        portalModel.setAppLogo("http://www.appcenter.example/mcloud/download.action?filename=10257.png&type=1&t=1478487529000_3039");
        portalModel.FProfile = SystemUtils.getString2(R.string.free_permonth) + "<font color=\"#F35959\">" + "100" + SystemUtils.getString2(R.string.minute) + "</font>" + SystemUtils.getString2(R.string.call_time);
        data.add(portalModel);
        PortalModel portalModel1 = new PortalModel();
        portalModel1.setAppName(SystemUtils.getString2(R.string.light_app_5));
        portalModel1.setAppLogo("http://wwww.appcenter.example/mcloud/download.action?filename=101091433.png&type=1&t=1473157487000_4587");
        portalModel1.FProfile = SystemUtils.getString2(R.string.free_permonth) + "<font color=\"#F35959\">" + "1000" + SystemUtils.getString2(R.string.minute) + "</font>" + SystemUtils.getString2(R.string.call_time);
        data.add(portalModel1);
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Both ids lead to the same close-then-dismiss path; clicks on any other id are ignored.
        switch (view.getId()) {
            case R.id.iv_close:
            case R.id.tv_get:
                if (closeListener != null) {
                    closeListener.onClose();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_app_experience_red_packet, container);

        mClose = view.findViewById(R.id.iv_close);
        getButton = (TextView) view.findViewById(R.id.tv_get);
        appList = (RecyclerView) view.findViewById(R.id.rv_app_list);
        appList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Created before initView, which fills it with data.
        adapter = new ExperienceAdapter();
        appList.setAdapter(adapter);
        initView();
        mClose.setOnClickListener(this);
        getButton.setOnClickListener(this);

        // Clearing the window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);

        return view;
    }

    /**
     * Called just before the dialog dismisses itself from either button.
     */
    public interface CloseListener {
        public void onClose();
    }
}

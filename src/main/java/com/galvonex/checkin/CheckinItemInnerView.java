/*
 * Fills the base check-in row with the time and location of one Sign, coloured fc6 at position 0
 * and fc2 elsewhere.
 */
package com.galvonex.checkin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.DateFormats;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.checkin.domain.Sign;

import java.util.Date;

public class CheckinItemInnerView extends CheckinItemBaseView {

    private TextView timeText;
    private TextView locationText;

    public CheckinItemInnerView(@NonNull Context context) {
        super(context);
        timeText = (TextView) findViewById(R.id.tv_signtime);
        locationText = (TextView) findViewById(R.id.tv_location);
    }

    @Override
    public void bind(Sign sign, int position) {
        super.bind(sign, position);

        if (position == 0) {
            timeText.setTextColor(getResources().getColor(R.color.fc6));
            locationText.setTextColor(getResources().getColor(R.color.fc6));
        } else {
            timeText.setTextColor(getResources().getColor(R.color.fc2));
            locationText.setTextColor(getResources().getColor(R.color.fc2));
        }
        // datetime is read as epoch milliseconds, the unit Date(long) takes, and then shown in
        // timeFormat.
        String time = DateUtils.formatDate(new Date(sign.datetime), DateFormats.timeFormat);
        timeText.setText(time);
        locationText.setText(sign.featureName);
    }

    @NonNull
    @Override
    protected View getContentView() {
        // Inflated without attaching, because the base constructor adds the returned view to its
        // content layout itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.mobile_checkin_item_inner, this, false);
    }

    public void setInnerItemClickListener(InnerItemClickListener listener) {
        setBaseListener(listener);
    }

    /**
     * Declares no methods of its own; it only narrows which listener type
     * setInnerItemClickListener accepts.
     */
    public interface InnerItemClickListener extends ItemClickListener {
    }
}

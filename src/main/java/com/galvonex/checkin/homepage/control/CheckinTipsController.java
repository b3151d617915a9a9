/*
 * Shows one check-in tip at a time in a banner made of content text, an action button and a
 * divider. Requested tip types wait in a queue whose head is the tip on screen. setTip adds or
 * removes a type, and showType routes a type code to the matching show method. Each show method
 * sets visibility through setViewsVisible, reports a tracking event, fills in the texts and
 * usually replaces the button's click listener. The button actions open the system WiFi settings,
 * this app's details settings page, or the group WiFi list built from the presenter's WiFi
 * attendance sets.
 */
package com.galvonex.checkin.homepage.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.checkin.activity.CheckinGroupWiFiListActivity;
import com.galvonex.checkin.data.CheckinSignConfigNetBean;
import com.galvonex.checkin.homepage.CheckinPresenter;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class CheckinTipsController {

    private TextView actionButton;
    private TextView contentText;
    private RelativeLayout tipsLayout;
    private View divider;

    private Context mContext;
    /**
     * Type of the tip last shown; -1 before any tip.
     */
    private int currentType;
    /**
     * Requested tip types in display order, head first. setTip checks contains before adding, so
     * no type appears twice.
     */
    private CopyOnWriteArrayList<Integer> pendingTypes;

    private CheckinPresenter dataSource;

    public CheckinTipsController(RelativeLayout relativeLayout, CheckinPresenter ds) {
        currentType = -1;
        tipsLayout = relativeLayout;
        actionButton = (TextView) tipsLayout.findViewById(R.id.tv_tips_btn);
        divider = tipsLayout.findViewById(R.id.v_tips_splite);
        contentText = (TextView) tipsLayout.findViewById(R.id.tv_tips_content);
        // This context starts the settings and WiFi list activities; button and content strings
        // come from the application context instead.
        mContext = tipsLayout.getContext();
        dataSource = ds;
        pendingTypes = new CopyOnWriteArrayList<>();
    }

    /**
     * Codes 1 to 6 and 52 pick a tip. Any other code hides the whole banner, whatever show is.
     */
    private void showType(int type, boolean show) {
        switch (type) {
            case 1:
                showNetworkLow(show);
                break;

            case 2:
                showNoWifi(show);
                break;

            case 3:
                showWifiList(show);
                break;

            case 4:
                showConnectWifi(show);
                break;

            case 5:
                showNoLocation(show);
                break;

            case 6:
                showNoGps(show);
                break;

            case 52:
                showNoCamera(show);
                break;

            default:
                tipsLayout.setVisibility(View.GONE);
                break;
        }

    }

    private void showConnectWifi(boolean show) {
        setViewsVisible(show);

        // The tracking call runs before show is looked at, so it fires on hide as well as on show.
        TrackUtils.reportSigninPopOneWifi();
        String buttonText = MelvenixApplication.getContext().getString(R.string.checkin_homepage_tips_connect_wifi);
        actionButton.setText(buttonText);

        String contextText = MelvenixApplication.getContext().getString(R.string.checkin_homepage_tips_connect_wifi_content);
        contentText.setText(contextText);

        // The button's single listener is replaced by each show method that sets one, so a click
        // runs the action of the tip that set it last.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportSigninPopOneWifi();
                if (mContext != null) {
                    // When no activity handles the WiFi settings intent, the click only prints the
                    // stack trace.
                    try {
                        mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        anfe.printStackTrace();
                    }
                }
            }
        });
    }

    private void showWifiList(boolean show) {
        setViewsVisible(show);

        TrackUtils.reportSigninPopWrongWifi();

        String buttonText = MelvenixApplication.getContext().getString(R.string.checkin_homepage_tips_wifi_list);
        actionButton.setText(buttonText);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportSigninPopWrongWifiOpen();
                if (mContext != null && dataSource != null) {
                    // The cast is needed because putParcelableArrayListExtra takes an ArrayList. A
                    // null or empty list makes the click do nothing beyond the tracking call.
                    ArrayList<CheckinSignConfigNetBean.DataBean.WifiAttendanceSetsBean> wifiTargetList = (ArrayList<CheckinSignConfigNetBean.DataBean.WifiAttendanceSetsBean>) dataSource.getWifiAttendanceSets();

                    if (wifiTargetList != null && wifiTargetList.size() > 0) {
                        try {
                            Intent intent = new Intent(mContext, CheckinGroupWiFiListActivity.class);
                            intent.putParcelableArrayListExtra("checkin_group_wifi_list", wifiTargetList);
                            mContext.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    }
                }
            }
        });

        String contextText = MelvenixApplication.getContext().getString(R.string.checkin_homepage_tips_wifi_list_content);
        contentText.setText(contextText);
    }

    private void showNoWifi(boolean show) {
        setViewsVisible(show);

        TrackUtils.reportSigninPopNoWifi();

        String buttonText = MelvenixApplication.getContext().getString(R.string.checkin_homepage_tips_connect_wifi);
        actionButton.setText(buttonText);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportSigninPopNoWifiOpen();
                if (mContext != null) {
                    try {
                        mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        anfe.printStackTrace();
                    }
                }
            }
        });

        // Set visible after setViewsVisible, whatever show is; when hiding, the banner being GONE
        // hides it too.
        divider.setVisibility(View.VISIBLE);
        String contextText = MelvenixApplication.getContext().getString(R.string.checkin_homepage_tips_no_wifi_content);
        contentText.setText(contextText);
    }

    private void showNetworkLow(boolean show) {
        setViewsVisible(show);

        TrackUtils.reportSigninPopLocationFailed();

        // The network-low and no-GPS tips carry only a message. After setViewsVisible the button
        // and divider are made INVISIBLE, so they keep their space but show nothing to press.
        actionButton.setText("");
        actionButton.setVisibility(View.INVISIBLE);
        divider.setVisibility(View.INVISIBLE);

        String contextText = MelvenixApplication.getContext().getString(R.string.checkin_homepage_tips_network_low);
        contentText.setText(contextText);
    }

    private void showNoGps(boolean show) {
        setViewsVisible(show);

        TrackUtils.reportSigninPopLocationFailed();

        actionButton.setText("");
        actionButton.setVisibility(View.INVISIBLE);
        divider.setVisibility(View.INVISIBLE);

        String contextText = MelvenixApplication.getContext().getString(R.string.checkin_homepage_tips_no_gps);
        contentText.setText(contextText);
    }

    private void showNoLocation(boolean show) {
        setViewsVisible(show);

        TrackUtils.reportSigninPopLocationFailed();
        // On hide the texts are cleared and the previous click listener stays on the hidden
        // button. On show the button opens this app's details page in system settings.
        if (!show) {
            actionButton.setText("");
            contentText.setText("");
        } else {
            String contextText = MelvenixApplication.getContext().getString(R.string.checkin_homepage_tips_no_location);
            actionButton.setText(R.string.checkin_homepage_tips_set);
            contentText.setText(contextText);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext != null) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                            mContext.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void showNoCamera(boolean show) {
        setViewsVisible(show);

        // Reports the same location-failed event as the location tips.
        TrackUtils.reportSigninPopLocationFailed();
        if (!show) {
            actionButton.setText("");
            contentText.setText("");
        } else {
            String contextText = MelvenixApplication.getContext().getString(R.string.checkin_homepage_tips_no_camera);
            actionButton.setText(R.string.checkin_homepage_tips_set);
            contentText.setText(contextText);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext != null) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                            mContext.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * The button, divider and banner are shown or set to GONE together. The content text keeps its
     * own visibility and is hidden with the banner.
     */
    private void setViewsVisible(boolean show) {
        if(null != tipsLayout && null != actionButton && null == contentText){

        }

        actionButton.setVisibility(show ? View.VISIBLE : View.GONE);
        divider.setVisibility(show ? View.VISIBLE : View.GONE);
        tipsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Synchronized, so calls from different threads change the queue and the current tip one at a
     * time. When isTips is true the type is added, otherwise it is removed. isHighLevelTips puts a
     * new type at the head and shows it at once; otherwise the type waits at the tail.
     */
    public synchronized void setTip(int type, boolean isTips, boolean isHighLevelTips) {
        // Boxing to Integer makes pendingTypes.remove(tmp) remove by value rather than by index.
        Integer tmp = new Integer(type);
        if (isTips) {
            // A type already queued is ignored, even if it now arrives as high priority.
            if (!pendingTypes.contains(tmp)) {
                //高优先级的tips,一定显示出来
                if (isHighLevelTips) {
                    currentType = tmp;
                    // The previous head stays queued behind it and comes back once this tip is
                    // removed. For example, [2, 5] plus high-priority 6 gives [6, 2, 5] with 6
                    // shown.
                    pendingTypes.add(0, currentType);
                    showType(currentType, true);
                } else {
                    pendingTypes.add(tmp);
                    // Only a tip that lands in an empty queue is shown now; adding 5 to [2] keeps
                    // 2 on screen.
                    if (pendingTypes.size() == 1) {
                        currentType = pendingTypes.get(0);
                        showType(currentType, true);
                    }
                }
            }
        } else {
            if (pendingTypes.size() > 0) {
                // Removing the head hides it and shows the next type, so [6, 2, 5] minus 6 shows
                // 2. Removing a type that is not at the head only drops it from the queue. An
                // empty queue ignores the call.
                if (tmp.equals(pendingTypes.get(0))) {
                    pendingTypes.remove(tmp);
                    showType(tmp, false);
                    if (pendingTypes.size() > 0) {
                        currentType = pendingTypes.get(0);
                        showType(currentType, true);
                    }
                } else {
                    pendingTypes.remove(tmp);
                }
            }
        }
    }
}

/*
 * Shows an about screen with the running version, an update check, a guide replay, a developer log
 * upload entry and an agreement page. A hidden screen opens after fast repeated taps on the
 * version text. onCreate sets the layout, looks up the views and only then attaches listeners,
 * since every listener reads fields assigned in initViews. The version label is refreshed on each
 * resume. The tap countdown is kept in static fields plus two timestamps.
 */
package com.melvenix.android.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.domain.PrefStore;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.guide.GuideActivity;
import com.galvonex.log.XLogUploadManager;
import com.galvonex.ui.activity.ColorEggsActivity;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.update.UpdateDialogHandler;

/**
 * 关于页面
 */
public class AboutFragment extends SwipeBackActivity {

    /**
     * Static, so the remaining tap count is shared by every instance of this screen and persists
     * after leaving it. It restarts at 5 after a slow tap or once the hidden screen opens.
     */
    private static int COUNT = 5;
    /**
     * Maximum gap in milliseconds between two version taps for the second one to count toward the
     * countdown.
     */
    private static int clickInterval = 1000;
    View checkVersionLayout;
    TextView versionText;
    TextView agreementText;
    View welcomeLayout;
    ImageView logoImage;
    private CommonListItem sendLogItem;
    PrefStore versionModel = null;
    String lastestVersion = "";
    String versionNote = "";
    String versionTitle = "";
    String fileUrl = "";
    AlertDialog alertDialog = null;
    Boolean devSettingEnabled = false;
    View agreementLayout;
    /**
     * Both timestamps start at 0, so the first tap sees a gap far above clickInterval and resets
     * the countdown instead of decrementing it.
     */
    private long firstClickTime = 0, lastClickTime = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.about);
        initTitleBar(this);
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the version label is rewritten after returning from other
        // screens.
        initVersionInfo();
        super.onResume();
    }

    /**
     * 绑定事件。
     */
    public void bindListeners() {
        checkVersionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new handler is built for each tap, and the check is followed by a tracking
                // event under a fixed key.
                UpdateDialogHandler handler = new UpdateDialogHandler(AboutFragment.this);
                handler.checkForUpdate(true);
                TrackUtils.reportSimple("settings_about_checknewversion");
            }
        });

        versionText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onVersionTapped();
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.openNewsWebView(AboutFragment.this, "http://www.portal.example/public/cloudhome/client-agreement.html", getString(R.string.ext_320));
            }
        });

        welcomeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GuideActivity.launch(AboutFragment.this, true, false);
            }
        });

        agreementLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.openNewsWebView(AboutFragment.this, "http://www.portal.example/public/cloudhome/client-agreement.html", SystemUtils.getString2(R.string.ext_320));
            }
        });
        // Only reachable when initViews made this item visible, which requires the autoUploadLog
        // setting to equal 1.
        sendLogItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XLogUploadManager.getInstance().upload(AboutFragment.this);
            }
        });
    }

    /**
     * 连续快速点击版本号，倒数结束后进入彩蛋页面。
     */
    private void onVersionTapped() {
        firstClickTime = System.currentTimeMillis();

        // A tap within clickInterval of the previous one decrements the count and shows the
        // remaining number. With five quick taps, the first resets to 5 and the next four show 4,
        // 3, 2 and 1.
        if (firstClickTime - lastClickTime <= clickInterval) {
            COUNT--;
            String msg = getString(R.string.contact_develop_setting_count_down, COUNT);
            ToastUtils.showShortToast(this, msg);
        } else {
            // A slow tap starts a new run without showing a toast.
            COUNT = 5;
        }
        // Stored after the comparison, so each gap is measured from the immediately preceding tap.
        lastClickTime = firstClickTime;

        // Reaching 1 resets the countdown and both timestamps so the next attempt starts fresh,
        // then records that the hidden screen was opened and launches it.
        if (COUNT == 1) {
            COUNT = 5;
            firstClickTime = 0;
            lastClickTime = 0;
            TeamSettings.setColorEggsActivityOpened(true);
            IntentHelper.startActivity2(this, ColorEggsActivity.class);
        }
    }

    /**
     * 初始化控件。
     */
    public void initViews() {
        checkVersionLayout = findViewById(R.id.layoutCheck);
        welcomeLayout = findViewById(R.id.layout_about_welcome);
        versionText = (TextView) findViewById(R.id.tv_yzjversion);

        agreementLayout = findViewById(R.id.ll_agreement_text);
        // Hidden here, as is agreementText below, so their click listeners only fire if something
        // makes them visible again.
        agreementLayout.setVisibility(View.GONE);

        agreementText = (TextView) findViewById(R.id.melvenix_agreement_text);
        // Wraps the string in u tags so Html.fromHtml renders it underlined.
        agreementText.setText(Html.fromHtml("<u>" + getString(R.string.ext_318) + "</u>"));
        sendLogItem = (CommonListItem) findViewById(R.id.layout_send_dev_log);
        // The log upload entry is shown only when the integer team setting autoUploadLog equals 1.
        if (1 == TeamSettings.getIntSetting("autoUploadLog"))
            sendLogItem.setVisibility(View.VISIBLE);
        else
            sendLogItem.setVisibility(View.GONE);
        logoImage = (ImageView) findViewById(R.id.logo_iv);
        agreementText.setVisibility(View.GONE);
    }


    public void initVersionInfo() {
        devSettingEnabled = AppSettings.hasNewLevel();
        // Inserts the current version name into the formatted string resource.
        versionText.setText(String.format(getString(R.string.ext_321), SystemUtils.getVersionName()));
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setTopTitle(R.string.ext_319);
        // INVISIBLE hides the right button but keeps its space in the title bar, unlike GONE.
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setSystemStatusBg(this);
    }
}

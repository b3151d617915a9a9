/*
 * Static helpers that show reminder dialogs on the check-in screen, using user preferences to
 * remember what was already shown or last seen.
 */
package com.galvonex.checkin.homepage.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;


public class CheckinRemindHelper {

  /**
   * 提示当前常用团队变化了
   */
  public static boolean showCommonTeamRemind(final Activity activity) {

    String last = UserPrefs.getCheckinUserCommonTeam();
    String current = CurrentUser.get().getCurrentCompanyName();
    boolean result = false;
    if (TextUtils.isEmpty(last)) {
      // With no stored name yet, this records the current company without showing a dialog.
      UserPrefs.setCheckinUserCommonTeam(current);
    } else {
      if (!current.equalsIgnoreCase(last)) {
        TrackUtils.reportSigninPopChangeTeam();

        UserPrefs.setCheckinUserCommonTeam(current);

        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, "", activity.getString(R.string.checkin_remindcommonteam),
            activity.getString(R.string.checkin_remindcommonteam_left),
            new DialogUtils.DialogClickListener() {

              @Override
              public void onButtonClick(View view) {
                TrackUtils.reportSigninPopChangeTeamNeglect();
              }
            }, activity.getString(R.string.checkin_remindcommonteam_right),
            new DialogUtils.DialogClickListener() {

              @Override
              public void onButtonClick(View view) {
                // 跳转到常用团队设置界面
                TrackUtils.reportSigninPopChangeTeamSuccess();

                // The right button opens the company settings screen.
                IntentHelper.openMyCompany(activity, true, false);
              }
            });
        result = true;
      }
    }
    return result;
  }

  /**
   * Shows the dialog at most once. The flag is set before the dialog appears, so dismissing it
   * still counts as shown. The right button opens the system Settings screen.
   */
  public static void showShortcutRemind(final Activity activity) {
    if (!UserPrefs.isCheckinUserShortcutRemindShow()) {
      UserPrefs.setCheckinUserShortcutRemindShow();
      com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, "",
          activity.getString(R.string.checkin_homepage_setting_remain_shortcut),
          activity.getString(R.string.checkin_homepage_setting_remain_shortcut_left),
          new DialogUtils.DialogClickListener() {

            @Override
            public void onButtonClick(View view) {
            }
          }, activity.getString(R.string.checkin_homepage_setting_remain_shortcut_right),
          new DialogUtils.DialogClickListener() {

            @Override
            public void onButtonClick(View view) {
              TrackUtils.reportSigninPopChangeTeamSuccess();
              Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
              activity.startActivity(intent);
            }
          });
    }

  }

}

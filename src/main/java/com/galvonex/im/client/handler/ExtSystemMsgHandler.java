/*
 * Handles the extSystemMsg push, whose msgFromSystem array holds one entry per subsystem. Each
 * entry's system name picks a branch. Most branches compare a pushed time with one kept in
 * UserPrefs, TeamSettings or AppSettings and, when it is newer, save it, start a refresh or post a
 * broadcast or bus event. The network_version check runs first and reads msg as a string; every
 * other branch needs msg to be a JSON object. External group members are synced by syncExtPersons,
 * which keeps requesting pages while the server reports more.
 */
package com.galvonex.im.client.handler;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.model.RequestInfo;
import com.melvenix.android.model.SessionHolder;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.message.openserver.ExtraFriendsSync;
import com.dornemex.eas.eclite.message.openserver.NetworkInfoUpdater;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.CloudWorkUpdateEvent;
import com.galvonex.im.client.IMClient;
import com.galvonex.im.client.PushCmdHandler;
import com.galvonex.im.forcetop.ForceTopPubHelper;
import com.galvonex.im.focusAttention.FocusAttentionManager;
import com.galvonex.im.group.classify.GroupClassifyRepository;
import com.galvonex.meeting.audio.launcher.IncomingCallNotifier;
import com.galvonex.meeting.video.helper.VideoLiveStreamHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.ExtUpdatePersonsRequest;
import com.galvonex.contact.status.StatusCache;
import com.galvonex.log.LogManager;
import com.galvonex.ui.activity.focuspush.FocusPushManager;
import com.galvonex.utils.Logger;
import com.galvonex.utils.NoticeDialogHelper;

import org.apache.commons.collections.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtSystemMsgHandler extends PushCmdHandler {

  /**
   * Pulls external member changes when the stored change time is behind updateTs; otherwise no
   * request is sent.
   */
  private void syncExtPersons(final long updateTs){
    final long local = UserPrefs.getLocalExtGroupUserChangeTs();
    if(local < updateTs) {
      RequestManager.getInstance().executeAsync( new ExtUpdatePersonsRequest(local, new NetworkResponse2.RequestCallback<ExtUpdatePersonsRequest.Resp> () {

        // Failures are dropped and the stored time stays as it was, so a later push with a newer
        // time starts again from the same point.
        @Override protected void onError(NetworkException exception) {

        }

        protected void onResult(ExtUpdatePersonsRequest.Resp result) {
          // An empty or missing list ends the sync without moving the stored time.
          if(result != null && CollectionUtils.isNotEmpty(result.list)) {
            IMClient.getInstance().clearExtUnFriendsAsyn(result.list);
            // Stored before paging on, because the recursive call below reads this value as its
            // new local time.
            UserPrefs.setLocalExtGroupUserChangeTs(result.updateTime);
            // Example: stored 100 and pushed 500; a page ending at 300 with more set sends the
            // next request from 300; once the stored time reaches 500 the check above stops it.
            if(result.more){
              syncExtPersons(updateTs);
            }
          }

        }

        // onResult is a plain helper reached only from here.
        @Override protected void onSuccess(ExtUpdatePersonsRequest.Resp result) {
          onResult(result);
        }


      }));
    }
  }

  @Override
  protected void handle(JSONObject jsonObject) {

    // An absent or empty array ends handling at once.
    JSONArray array = jsonObject.optJSONArray("msgFromSystem");
    if (array == null || array.length() <= 0) {
      return;
    }
    for (int i = 0; i < array.length(); i++) {
      // Entries that are not JSON objects are skipped.
      JSONObject object = array.optJSONObject(i);
      if (object == null) {
        continue;
      }
      String system = object.optString("system");
      // This is null when msg is not a JSON object, such as the string form read for
      // network_version, and such entries skip the branch chain below.
      JSONObject system_msg_Json = object.optJSONObject("msg");
      // Saves and broadcasts when the pushed msg is empty or differs from the stored edition type,
      // so an empty msg is saved and broadcast each time it arrives.
      if (!TextUtils.isEmpty(system) && system.equals("network_version") && (TextUtils.isEmpty(object.optString("msg")) || !object.optString("msg").equals(TeamSettings.getEditionType()))) {
        TeamSettings.saveEditionType(object.optString("msg"));
        Intent intent = new Intent("define_network_version_status_change");
        SystemUtils.getContext().sendBroadcast(intent);
      }
      if (!TextUtils.isEmpty(system) && system_msg_Json != null) {
        // Entries for pub are ignored.
        if (!system.equals("pub")) {
          if (system.equals("open")) {
            // A missing snapshot becomes an empty string and is still passed to updateSync.
            String snap = system_msg_Json.optString("extContact_change_updateTime");
            ExtraFriendsSync sync = ExtraFriendsSync.getInstance(MelvenixApplication.getContext());
            sync.updateSync(snap);

            String networkNotice = system_msg_Json.optString("userNetworkChangeNotice");
            // Blank notices are skipped; the notice goes both to the updater's constructor and to
            // refreshIfStale.
            if (!StringUtils2.isBlank(networkNotice)) {
              NetworkInfoUpdater updater = new NetworkInfoUpdater(networkNotice);

              updater.refreshIfStale(networkNotice);
            }

          } else if (system.equals("open_ext_apply")) {
            // A missing count becomes 0 and is still forwarded.
            int applyNumber = system_msg_Json.optInt("extContact_apply_change_number");
            ExtraFriendsSync.updateApplyNumber(applyNumber);

          } else if (system.equals("todo")) {
            long updateTime = system_msg_Json.optLong("updatetime");
            Logger.w("v10todo", "ExtSystemMsgCmdHandler todoNoticeUpdateTime = " + updateTime);
            IntentHelper.updateTodoNoticeTime(updateTime);
          } else if (system.equals("application")) {
            // company_opened_updatetime is always handed on; appadmin_change_updatetime is passed
            // only when present and nonzero, because 0 is the default for a missing key.
            long updateTime = system_msg_Json.optLong("company_opened_updatetime");
            Log.d("GetCommonMsgService", "" + updateTime);
            PortalActions.saveAppListVersionIfNewer(updateTime);
            updateTime = system_msg_Json.optLong("appadmin_change_updatetime", 0);
            if (updateTime != 0) {
              PortalActions.refreshAppVersion(updateTime);
            }
          } else if (system.equals("cross_network_msg")) {
            int newcross = system_msg_Json.optInt("newmsg");
            // Only newmsg equal to 1 fetches; missing or other values do nothing.
            if (1 == newcross) {
              IntentHelper.fetchCrossNetworkMsg();
            }
          } else if (system.equals("openstatus")) {
            long newtime = system_msg_Json.optLong("lastUpdateTime");
            long localTime = 0L;
            // If the stored status time cannot be read, the exception is swallowed and localTime
            // stays 0, so any positive pushed time triggers a refresh.
            try {
              localTime = TeamSettings.getLongSetting("person_status");
            } catch (Exception e) {
            }
            if (newtime > localTime) {
              IntentHelper.refreshStatus();
            }
          } else if (system.equals("contacts")) {//获取推荐好友未读数量
            // Both counts default to 0, and their sum is stored as both counts; for example, 3 new
            // partners and 2 invites give 5.
            int count = system_msg_Json.optInt("newPartner");
            int extInviteCount = system_msg_Json.optInt("extInviteCount");
            // This time is read from the entry itself, not from msg.
            long updateTime = object.optLong("updateTime");
            long extFriendRecommendLastUpdateTime = UserPrefs.getRecommendExtFriendUpdateTime();

            // A stored 0 means nothing has been recorded yet, so any pushed time is accepted.
            if (extFriendRecommendLastUpdateTime == 0L
                    || updateTime > extFriendRecommendLastUpdateTime) {
              UserPrefs.setRecommendExtFriendWebUpdateTime(updateTime);

              UserPrefs.setRecommendExtFriendCount(count + extInviteCount);
              UserPrefs.setExtFriendViewExtFriendCount(count + extInviteCount);

              Intent intent = new Intent("define_change_recommendfriend_count");
              SystemUtils.getContext().sendBroadcast(intent);

              // A system broadcast and then a bus event carrying the current session follow the
              // save.
              BusProvider.post(new SessionHolder(SessionConfig.getSession()));
            }
          } else if (system.equals("voicecall")) {
            // Call and live-stream events are forwarded as received; a missing id, event or
            // muteRing becomes an empty string, 0 or false.
            IncomingCallNotifier.handleCallNotice(system_msg_Json.optString("channelId"), system_msg_Json.optInt("event"), system_msg_Json.optBoolean("muteRing"));

          } else if (system.equals("livestream")) {
            VideoLiveStreamHelper.onLiveStreamEvent(system_msg_Json.optString("yzjRoomId"), system_msg_Json.optInt("event"), system_msg_Json.optBoolean("muteRing"));
          } else if (TextUtils.equals("colleague", system)) {
            // Count and time are forwarded with no local comparison here.
            int unreadCount = system_msg_Json.optInt("unreadCount");
            long lastUpdateTime = system_msg_Json.optLong("lastUpdateTime");
            IntentHelper.updateColleagueUnreadCount(lastUpdateTime, unreadCount);
          } else if (TextUtils.equals("yzj_call", system)) {
            long updateTime = system_msg_Json.optLong("updateTime");
            IntentHelper.updateColleagueUnread(updateTime);
          } else if (system.equals("cloudwork")) {
            // This time also comes from the entry and is compared with sp_cloud_work, which
            // defaults to 0.
            long updateTime = object.optLong("updateTime");
            long cloudWorkLocalUpdateTime = TeamSettings.getLong("sp_cloud_work", 0);
            if (updateTime > cloudWorkLocalUpdateTime) {
              // Saved first, so a later push with the same time is ignored.
              TeamSettings.putLong("sp_cloud_work", updateTime);
              try {
                if (system_msg_Json.has("cardName")) {
                  // cardName and cardid are moved to name and id in the same object that the event
                  // carries; a JSONException is printed and the event is still posted.
                  system_msg_Json.put("name", system_msg_Json.remove("cardName"));
                }
                if (system_msg_Json.has("cardid")) {
                  system_msg_Json.put("id", system_msg_Json.remove("cardid"));
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }

              CloudWorkUpdateEvent event = new CloudWorkUpdateEvent();
              event.setJsonObject(system_msg_Json);
              BusProvider.getBus().postToMainThread(event);
            }
          } else if (TextUtils.equals("recommendCount", system)) {
            // Runs only when the team setting me_recommendactivity is 1.
            if (TeamSettings.getIntSetting("me_recommendactivity") == 1) {
              long lastUpdatetime = system_msg_Json.optLong("updateTime");
              if (lastUpdatetime > UserPrefs.getActivityMenuLastUpdateTime()) {
                // Missing fields fall back to empty strings, showPop 0 and showMenu true.
                String activityMenuUserId = system_msg_Json.optString("userId", "");
                String activityMenuTitle = system_msg_Json.optString("title", "");
                String activityMenuPop = system_msg_Json.optString("pop", "");
                int activityMenuShowPop = system_msg_Json.optInt("showPop", 0);
                boolean activityMenuShowMenu = system_msg_Json.optBoolean("showMenu", true);
                String activityId = system_msg_Json.optString("id", "");
                // The time is stored with the menu fields; pop visibility and the red point are
                // keyed by activity id.
                UserPrefs.setActivityMenuLastUpdateTime(lastUpdatetime);
                UserPrefs.setActivityMenuId(activityId);
                UserPrefs.setActivityMenuTitle(activityMenuTitle);
                UserPrefs.setActivityMenuPop(activityMenuPop);
                UserPrefs.setActivityMenuShowMenu(activityMenuShowMenu);
                UserPrefs.saveActivityMenuShowPop(activityId, activityMenuShowPop);
                UserPrefs.setActivityMenuShowMeRedPoint(activityId, true);
                // Two main-thread events follow: the menu details, then the current session.
                BusProvider.postToMainThread(new RequestInfo(activityMenuUserId, activityMenuTitle, activityMenuPop, activityMenuShowPop, activityMenuShowMenu));
                BusProvider.postToMainThread(new SessionHolder(SessionConfig.getSession()));
              }
            }
          } else if (TextUtils.equals("focus_attention", system)) {
            long updateTime = system_msg_Json.optLong("lastUpdateTime");
            FocusAttentionManager.refreshFocusAttention(updateTime);
          } else if (TextUtils.equals("duty_state_change", system)) {//专注值班
            Logger.d("FocusPush", "接受到推送...");
            FocusPushManager.syncFromServer();
          }
          //群组分类

          else if (TextUtils.equals("group_classify", system)) {
            String type = system_msg_Json.optString("type");
            long lastUpdateTime = system_msg_Json.optLong("updateTime");
            // Only notifyClassify and notifyGroupClassify act. Each fetches when its stored time
            // is 0 or less, meaning no local data, or when the stored time is older than the
            // pushed one.
            if (TextUtils.equals(type, "notifyClassify")) {
              long notifyClassifyLocalTime = TeamSettings.getLongSetting("notifyClassify");
              //本地没有数据
              if (notifyClassifyLocalTime <= 0) {
                GroupClassifyRepository.fetchClassifyList(lastUpdateTime);
              } else {
                if (lastUpdateTime > notifyClassifyLocalTime) {
                  GroupClassifyRepository.fetchClassifyList(lastUpdateTime);
                }
              }
            } else if (TextUtils.equals(type, "notifyGroupClassify")) {
              long notifyGroupClassifyLocalTime = TeamSettings.getLongSetting("notifyGroupClassify");
              //本地没有数据
              if (notifyGroupClassifyLocalTime <= 0) {
                // Refreshes only the classify named by classifyId, with null as the third
                // argument.
                GroupClassifyRepository.refreshClassify(system_msg_Json.optString("classifyId"), lastUpdateTime, null);
              } else {
                //云端时间 > 本地
                if (lastUpdateTime > notifyGroupClassifyLocalTime) {
                  GroupClassifyRepository.refreshClassify(system_msg_Json.optString("classifyId"), lastUpdateTime, null);
                }

              }
            }

          }
          //强制置顶
          else if (TextUtils.equals("pubacc", system)) {
            String event = system_msg_Json.optString("event");
            // Only forceTopUpdate acts, by the same rule: refresh when no time is stored or the
            // pushed one is newer.
            if (TextUtils.equals(event, "forceTopUpdate")) {
              long lastUpdateTime = system_msg_Json.optLong("lastUpdateTime");
              long forceTopUpdateTimeLocal = TeamSettings.getLongSetting("forceTopUpdateTime");
              if (forceTopUpdateTimeLocal <= 0) {
                ForceTopPubHelper.refreshForceTop(lastUpdateTime);
              } else {
                if (lastUpdateTime > forceTopUpdateTimeLocal) {
                  ForceTopPubHelper.refreshForceTop(lastUpdateTime);
                }
              }

            }
          } else if (TextUtils.equals("attendance", system)) {
            //长连接 签到开关配置通知在线用户
            int signConfigChanged = system_msg_Json.optInt("signConfigChanged");
            // Only signConfigChanged equal to 1 acts. The entry's updateTime is saved with a flag
            // marking that the change came from this push, and no request is made here.
            if (signConfigChanged == 1) {
              Logger.f("checkin", "长链接 监听到长连接通知，开始定位: " + object.toString());
              long lastUpdateTime = object.optLong("updateTime");
              long checkinConfigUpdateTime = UserPrefs.getCheckinConfigUpdateTime();
              if (checkinConfigUpdateTime == 0 || lastUpdateTime > checkinConfigUpdateTime) {
                UserPrefs.setCheckinConfigUpdateTime(lastUpdateTime);
                UserPrefs.setCheckinConfigUpdateFromMsgCmd(true);
              }

            }
          } else if (TextUtils.equals("user_status", system)) {
            // A missing time becomes 0, which never passes the check; both the new and old times
            // go to the status refresh.
            long updateT = system_msg_Json.optLong("lastUpdateTime", 0);
            long lastT = UserPrefs.getStatusLastUpdateTime();
            if (updateT > lastT) {
              StatusCache.getInstance().refreshWorkStatus(updateT, lastT, "userStatus");
            }
          } else if (TextUtils.equals("notice_dialog", system)) {
            // The notice time is handed on with no local comparison here.
            long updateTime = system_msg_Json.optLong("updateTime");
            NoticeDialogHelper.getInstance().setNoticeUpdateTime(updateTime);
          }

          else if (TextUtils.equals("login_status", system)) {
            //桌面登录状态有更新，需刷新状态
            LocalBroadcastManager.getInstance(MelvenixApplication.getContext())
                .sendBroadcast(new Intent("ACTION_DESKTOP_LOGIN_CHANGE"));
          }

          else if (TextUtils.equals("xlog", system)) {
            // Reports logs only when the pushed time is later than the last report time in
            // AppSettings; a missing time is 0.
            long xLogUpdateTime = system_msg_Json.optLong("updateTime", 0);
            if (xLogUpdateTime > AppSettings.getXlogLastReportTime()) {
              LogManager.getInstance().reportXlog(xLogUpdateTime);
            }
          }
          else if("ext_group_user_change".equals(system)){

            long updateTime= system_msg_Json.optLong("updateTime");

            syncExtPersons(updateTime);

          }

        }
      }
    }
  }

  @NonNull
  @Override
  public String getCmd() {
    return "extSystemMsg";
  }
}

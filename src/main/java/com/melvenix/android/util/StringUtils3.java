/*
 * Singleton that drives a shared document-presentation player for the current meeting channel.
 * startPlay shares a file, joinPlay joins the share stored in a per-channel map under the channel
 * id from AgoraManager, and stopPlay, leavePlay and finishWpsShare take it down again. The
 * player's callbacks update the shared state (isSharing, currentInfo, the map) and forward events
 * to a single ShareplayListener. Joining starts a six-second Timer that calls leavePlay, and
 * leaving starts a six-second background wait that clears the channel's state; a finish callback
 * cancels both. The play methods do nothing while shareEnabled is false, and shareEnabled is
 * refreshed from client config on each getInstance.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import cn.wps.moffice.shareplay.ShareplayPlayer;
import cn.wps.moffice.shareplay.exception.ShareplayException;
import cn.wps.moffice.shareplay.impl.ShareplayPlayerImpl;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.store.prefs.ClientConfig;
import com.galvonex.meeting.audio.control.AgoraManager;
import com.galvonex.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class StringUtils3 {
    /**
     * Overwritten on every getInstance call and true only when the file-share config value equals
     * "1". initPlayer and the play methods check it.
     */
    public static boolean shareEnabled = true;

    private static volatile StringUtils3 instance;

    /**
     * Id of the pending six-second wait started by leavePlay, or -1 when there is none. onFinished
     * and finishShareplay cancel it; the wait's own callbacks reset it.
     */
    private int requestId = -1;

    private Context mContext;

    private ShareplayPlayer player;

    private ShareplayListener listener;

    /**
     * Set by the state and access-code callbacks. Cleared on a finish, on state 1, or when the
     * leave wait ends without a join.
     */
    private AtomicBoolean isSharing = new AtomicBoolean(false);
    /**
     * Guards leavePlay against running again while it is already in progress, for example when the
     * join timer fires.
     */
    private AtomicBoolean isBusy = new AtomicBoolean(false);

    /**
     * Code and password of the share in progress, filled by onAccessCode and null when nothing is
     * being shared.
     */
    private ShareplayInfo currentInfo;

    /**
     * Access code and password keyed by channel id; putInfo fills it and joinPlay reads it.
     */
    private ArrayMap<String, ShareplayInfo> infoMap = new ArrayMap<String, StringUtils3.ShareplayInfo>();

    private String shareCode;

    /**
     * Created by joinPlay to call leavePlay after six seconds unless a finish callback cancels it
     * first.
     */
    private Timer mTimer;

    /**
     * Set to false at the start of leavePlay and to true by onFinished; the leave wait clears
     * state only while it is still false.
     */
    private boolean hasJoined = false;

    /**
     * Runs only from getInstance, so initPlayer here sees shareEnabled as it stands before
     * getInstance refreshes it from config on the first call.
     */
    private StringUtils3() {
        mContext = SystemUtils.getContext();
        initPlayer();
    }

    public static synchronized StringUtils3 getInstance() {
        if (instance == null) {
            synchronized (StringUtils3.class) {
                instance = new StringUtils3();
            }
        }

        // The config getter must return non-null here, since equals is called on its result.
        shareEnabled = ClientConfig.getInstance().getFileShareEnable().equals("1");

        return instance;
    }

    /**
     * Creates the player once and binds the callbacks below to this instance's fields. Returns
     * false only when sharing is disabled, and true whether or not the player already existed.
     */
    private boolean initPlayer() {
        if (!shareEnabled) {
            return false;
        }

        if (player == null) {
            ShareplayPlayer.Listener playerListener = new ShareplayPlayer.Listener() {
                @Override
                public void onStateChanged(int state) {
                    // State 1 is handled as sharing ended and state 0 as sharing started; other
                    // states change nothing.
                    if (state == 1) {
                        isSharing.set(false);
                        currentInfo = null;
                    } else if (state == 0) {
                        isSharing.set(true);
                    }
                }

                @Override
                public void onFinished(int finishCode) {
                    // Marks that a finish arrived so a pending leave wait will not clear state,
                    // then stops both the join timer and the leave wait for every finish code.
                    hasJoined = true;
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }

                    RequestManager.getInstance().getExecutor().cancelTask(requestId, true);
                    requestId = -1;

                    // Code 2 also drops the channel's stored access info, so a later joinPlay
                    // finds nothing, while code 4 keeps it. In both cases the stop callback fires
                    // only if a share was active.
                    if (finishCode == 2) {
                        if (isSharing.get()) {
                            if (listener != null) {
                                listener.onShareStopped(AgoraManager.getInstance().getChannelId(),
                                        currentInfo);
                            }
                            isSharing.set(false);

                            removeInfo(AgoraManager.getInstance().getChannelId());
                        }
                        currentInfo = null;
                    } else if (finishCode == 4) {
                        if (isSharing.get()) {
                            if (listener != null) {
                                listener.onShareStopped(AgoraManager.getInstance().getChannelId(),
                                        currentInfo);
                            }
                            isSharing.set(false);
                        }
                        currentInfo = null;
                    }
                }

                @Override
                public void onAccessCode(String code, String password) {
                    // A non-null code marks sharing active, replaces currentInfo and passes the
                    // current channel id to the listener. The code is not put into infoMap here.
                    if (code != null) {
                        if (!isSharing.get()) {
                            isSharing.set(true);
                        }

                        currentInfo = new ShareplayInfo();
                        currentInfo.code = code;
                        currentInfo.password = password;

                        if (listener != null) {
                            listener.onJoined(AgoraManager.getInstance().getChannelId(), code, password);
                        }
                    }
                }
            };
            player = new ShareplayPlayerImpl(mContext, playerListener);
        }

        return true;
    }

    public static boolean ensureWpsInstalled(final Activity activity,
            final boolean finishAfter) {
        // Returns true at once when this package is installed. Otherwise it shows a dialog whose
        // OK button opens the market page for the package, and returns false without waiting for
        // the choice. With finishAfter, either button finishes the activity.
        String packageNameWps = "cn.wps.moffice_eng";

        if (!CursorUtils.isPackageInstalled(activity, packageNameWps)) {
            DialogUtils.showDialog(activity,
                    CursorUtils.getStringById(R.string.warm_tips_im),
                    CursorUtils.getFormattedString(R.string.scheme_out_no_install, SchemeRedirector.appNameWps),
                    CursorUtils.getStringById(R.string.btn_dialog_cancel), new DialogClickListener() {
                        @Override
                        public void onButtonClick(View dialogView) {
                            if (finishAfter) {
                                activity.finish();
                            }
                        }
                    }, CursorUtils.getStringById(R.string.btn_dialog_ok), new DialogClickListener() {
                        @Override
                        public void onButtonClick(View dialogView) {
                            IntentHelper.openMarketForPackage(activity, packageNameWps);
                            if (finishAfter) {
                                activity.finish();
                            }
                        }
                    });
            return false;
        }
        return true;
    }

    /**
     * 结束会议
     */
    private void finishShareplay(String tag) {
        // Clears the share without disposing of the player. A failing finish call is only logged,
        // then the sharing flag, currentInfo, the channel's stored info, the leave wait and the
        // join timer are all cleared.
        if (!shareEnabled) {
            return;
        }

        Logger.debug("WPSShare", "finishShareplay");
        if (player != null) {
            try {
                player.finishShareplay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isSharing.set(false);
        currentInfo = null;

        removeInfo(tag);
        RequestManager.getInstance().getExecutor().cancelTask(requestId, true);
        requestId = -1;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public static boolean isPresentationFile(String fileName) {
        boolean isPpt = false;
        if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
            // Takes the text after the last dot and compares it case-insensitively with the
            // presentation extensions. For example, "deck.PPTX" gives true, and "deck." gives
            // false because the extension is empty.
            String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
            if ("pptx".equalsIgnoreCase(ext) || "ppt".equalsIgnoreCase(ext) || "pot".equalsIgnoreCase(ext)
                    || "potx".equalsIgnoreCase(ext) || "pps".equalsIgnoreCase(ext)
                    || "ppsx".equalsIgnoreCase(ext) || "dpt".equalsIgnoreCase(ext)
                    || "pptm".equalsIgnoreCase(ext) || "potm".equalsIgnoreCase(ext)) {
                isPpt = true;
            }
        }
        return isPpt;
    }

    public void joinPlay() {
        if (!shareEnabled) {
            return;
        }

        // Nothing happens unless putInfo stored access info under the current channel id.
        ShareplayInfo info = getInfo(AgoraManager.getInstance().getChannelId());
        if (info == null) {
            return;
        }

        String code = info.code;
        String password = info.password;
        Logger.debug("WPSShare", "joinPlay code=" + code);
        try {
            if (player == null) {
                initPlayer();
            }
            if (mTimer == null) {
                mTimer = new Timer();
            }
            // The timer is scheduled before joining and stays scheduled even if joining throws. If
            // no finish callback cancels it, leavePlay runs after six seconds.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    leavePlay();
                }
            }, 6 * 1000);
            player.joinShareplay(code, password);
        } catch (ShareplayException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onJoinError(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onJoinError(e);
            }
            // Only a non-Shareplay failure drops the player, so the next call rebuilds it through
            // initPlayer.
            player = null;
        }
    }

    public boolean stopPlay() {
        // Acts only while sharing is active: it asks the player to stop, then runs leavePlay, and
        // it returns whether it acted.
        if (shareEnabled && isSharing.get()) {
            if (player != null) {
                try {
                    player.stopShareplay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            leavePlay();
            return true;
        }

        return false;
    }

    public void leavePlay() {
        if (!shareEnabled) {
            return;
        }

        // A leave already in progress makes this call return at once.
        if (isBusy.get())
            return;

        isBusy.set(true);

        if (player == null) {
            initPlayer();
        }
        try {
            // Reset before leaving so that only a finish callback arriving after this point keeps
            // the state.
            hasJoined = false;
            player.leaveShareplay();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts at most one wait at a time. If no finish callback sets hasJoined within six
        // seconds, success clears the sharing flag, currentInfo and the channel's stored info; a
        // finish callback cancels the request instead.
        if (requestId == -1) {
            requestId = RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                @Override
                public void fail(Object data, AbsException ex) {
                    requestId = -1;
                }

                @Override
                public void run(Object data) throws AbsException {
                    SystemClock.sleep(6000);
                }

                @Override
                public void success(Object data) {
                    requestId = -1;
                    if (!hasJoined) {
                        isSharing.set(false);
                        currentInfo = null;
                        removeInfo(AgoraManager.getInstance().getChannelId());
                    }
                }
            });
        }

        isBusy.set(false);
    }

    public ShareplayInfo getCurrentInfo() {
        return currentInfo;
    }

    public synchronized String getShareCode() {
        return shareCode;
    }

    public void setListener(ShareplayListener listener) {
        this.listener = listener;
    }

    public void startPlay(String file) {
        if (!shareEnabled) {
            return;
        }

        Logger.debug("WPSShare", "starPlay file=" + file);
        try {
            if (player == null) {
                initPlayer();
            }
            player.startShareplay(file, null);
        } catch (ShareplayException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
            player = null;
        }
    }

    /**
     * Full teardown: after finishShareplay, the player is disposed of and nulled so the next play
     * call creates a new one.
     */
    public void finishWpsShare(String tag) {
        if (!shareEnabled) {
            return;
        }

        Logger.debug("WPSShare", "finishWpsShare");
        finishShareplay(tag);
        if (player != null) {
            try {
                player.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
    }

    public void removeInfo(String channelId) {
        if (channelId != null) {
            infoMap.remove(channelId);
        }
    }

    public ShareplayInfo getInfo(String tag) {
        if (tag == null)
            return null;
        return infoMap.get(tag);
    }

    public synchronized void setShareCode(final String shareCode) {
        this.shareCode = shareCode;
    }

    /**
     * Replaces any earlier entry for the same channel id.
     */
    public void putInfo(String channelId, String code, String password) {
        ShareplayInfo info = new ShareplayInfo();
        info.code = code;
        info.password = password;
        infoMap.put(channelId, info);
    }

    public class ShareplayInfo {
        public String code;
        public String password;
    }

    /**
     * The boolean results of onJoined and onShareStopped are ignored by this class.
     */
    public interface ShareplayListener {
        boolean onJoined(String channelId, String code, String password);

        boolean onShareStopped(String channelId, ShareplayInfo info);

        void onJoinError(Exception e);

        void onError(Exception e);
    }
}

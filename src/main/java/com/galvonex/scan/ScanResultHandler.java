/*
 * Decides what to do with each decoded QR or bar code text. processQrCode re-decodes the text and
 * plays a beep and vibration. It then returns the text to a light-app caller, looks up CODE_128
 * values as parcel numbers, or hands it to dispatchScanText. That tries login URLs, profile links
 * and other web links in turn, each returning true once it claims the text, and falls back to a
 * dialog showing the raw text. The context is cast to Activity on most paths, so it must be one.
 */
package com.galvonex.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.media.PhotoHolder.BaseModel;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.logsdk.LogSdk2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.qrcode.QrCodeResult;
import com.galvonex.request.ExpressQueryRequest;
import com.galvonex.scan.callback.ScanPauseListener;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * <p>
 * 扫一扫结果处理
 **/

public class ScanResultHandler {
    //region members
    // 是否是扫图片，若是在得不到扫描结果的时候，不需要重置预览状态
    private boolean isLocalImage = false;

    /**
     * Notified through resumeScanning on every path that keeps the user on the scanner.
     */
    private ScanPauseListener callback;
    public Context context;
    public String source;

    private boolean vibrateEnabled;
    //振动时间
    private static final long VIBRATE_DURATION = 150L;

    /**
     * Built on the first scan and reused. It stays null if loading the beep fails, so
     * playBeepAndVibrate just skips the sound.
     */
    private MediaPlayer mediaPlayer;
    private static final float BEEP_VOLUME = 0.10f;

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer
            .OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            // Rewinds so the next start() replays the beep from the beginning.
            player.seekTo(0);
        }
    };
    //endregion

    public ScanResultHandler(Context context, String source, ScanPauseListener callback) {
        this.context = context;
        this.source = source;
        this.callback = callback;

        // Always true here, so every successful decode vibrates.
        this.vibrateEnabled = true;
        checkLocalImageSource();
    }

    private void checkLocalImageSource() {
        if (!StringUtils2.isEmpty(source) && "is_from_scan_local_image".equals(source)) {
            isLocalImage = true;
        }
    }

    /**
     * 打开个人信息
     */
    private void openUserProfile(String result, BaseModel header) {
        // Returns silently for empty ids, ids prefixed "XT-" or "EXT_", and a Person whose
        // hasOpened is negative. Otherwise it opens the profile screen with the id, the header
        // object and an isFromScan flag.
        if (StringUtils2.isNullOrEmpty(result) || result.startsWith("XT-") || result
                .startsWith("EXT_")) {
            return;
        }
        if (header != null && header instanceof Person && ((Person) header).hasOpened < 0) {
            return;
        }
        Bundle b = new Bundle();
        b.putString("userId", result);
        b.putSerializable("header", header);
        b.putBoolean("isFromScan", true);
        IntentHelper.startActivityWithBundle(context, XTUserInfoFragmentNewActivity.class, b);

    }

    /**
     * Calls callback.pause() after a failed login or a dismissed result dialog. For local-image
     * scans (isLocalImage true) it does nothing.
     */
    private void resumeScanning() {
        if (!isLocalImage) {
            callback.pause();
        }
    }

    /**
     * 初始化提示音播放器
     */
    private void initBeepPlayer() {
        // Built once. Volume keys are pointed at the music stream so they adjust the beep.
        if (mediaPlayer == null) {
            // 设置音量控制的音频流
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // 创建播放
            mediaPlayer = new MediaPlayer();
            // 设置音频
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 设置完成的回调
            mediaPlayer.setOnCompletionListener(completionListener);
            // 获取文件
            AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.beep);
            try {
                // 设置音频资源
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file
                        .getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // Dropping the player means the next scan tries to build it again, and this scan
                // has no sound.
                mediaPlayer = null;
            }
        }
    }

    /**
     * 登录动作
     *
     * @param params 参数
     */
    private void sendLoginRequest(final String url, Map<String, String> params) {
        // On success it opens ScanActivity with the URL, which asks the user and posts its own
        // request. On error it shows a toast and resumes scanning.
        ScanRequest request = new ScanRequest(url, new NetworkResponse2.RequestCallback<Integer>() {

            @Override
            protected void onError(NetworkException error) {
                LogSdk2.w("loginPortal", error.getMessage(), error);

                ToastUtils.showShortToast(context, context.getString(R.string.toast_4));
                resumeScanning();
            }

            @Override
            protected void onSuccess(Integer response) {
                Bundle bundle = new Bundle();
                bundle.putString("result", url);
                IntentHelper.startActivityWithBundle(context, ScanActivity.class, bundle);
            }
        });
        request.setParameter(params);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * 播放提示音，震动
     */
    private void playBeepAndVibrate() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) ((Activity) context).getSystemService(Context
                    .VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    //region 识别结果处理
    private void dispatchScanText(String text) {
        boolean result = handleQrLogin(text) || handleProfileLink(text) || handleWebLink(text);
        if (!result) {
            showResultDialog(text);
        }
    }

    private boolean handleQrLogin(String text) {
        boolean result;

        // 登录认证
        if ((text.startsWith("https://") || text.startsWith("http://")) && text.toLowerCase()
                .indexOf("qrlogin.do") != -1 && ScanActivity.isServerUrl(text)) {//处理网页版登录
            Map<String, String> params = new HashMap<>();
            params.put("type", "1");
            sendLoginRequest(text, params);
            result = true;
        } else if ((text.startsWith("https://") || text.startsWith("http://"))
                && ScanActivity.isVendorLoginUrl(text)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("client", "xt");
            String userName = CurrentUser.get().oId;
            params.put("userName", userName);
            // Same token formula as ScanActivity's vendor branch, but this request omits the "dc"
            // parameter.
            String token = Md5Util.md5(String.format("%s%s%s", userName, "xt", "<token-salt>")).toLowerCase();
            params.put("token", token);

            sendLoginRequest(text, params);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    private boolean handleProfileLink(String text) {
        boolean result;
        // Case-sensitive match on the literal parameter text. If the id query value is missing,
        // handleAddFriend does nothing, but the text is still claimed.
        if (((text.startsWith("https://") || text.startsWith("http://")) && text.indexOf
                ("yzjfuntion=profile") != -1)) {
            Uri uri = Uri.parse(text);
            String oId = uri.getQueryParameter("id");
            handleAddFriend(oId);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private boolean handleWebLink(String text) {
        boolean result;
        // 其它
        if (text.startsWith("http://") || text.startsWith("https://") || text.startsWith("www.")) {
            if (!handleLightAppLink(text)) {
                // web window
                openWebPage(text);
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private boolean handleLightAppLink(String text) {
        Uri msgUri = Uri.parse(text);
        // The function comes from "yzjfuntion" or, when that is empty, "yf"; the app id likewise
        // from "lightappid" or "laid". For example, ?yf=la&laid=123 opens light app 123.
        String func = msgUri.getQueryParameter("yzjfuntion");
        if (StringUtils2.isEmpty(func)) {
            func = msgUri.getQueryParameter("yf");
        }
        if (!StringUtils2.isEmpty(func) && ("lightapp".equals(func) || "la".equals(func))) {
            String appId = msgUri.getQueryParameter("lightappid");
            if (StringUtils2.isEmpty(appId)) {
                appId = Uri.parse(text).getQueryParameter("laid");
            }
            if (!StringUtils2.isEmpty(appId)) {
                LightAppLauncher.openLightAppById(((Activity) context), appId, "", text);
                // The scanner screen is closed only when it is a CameraFetureBizActivity.
                if (context instanceof CameraFetureBizActivity) {
                    ((Activity) context).finish();
                }
                return true;
            }
        }
        // A light-app marker without an app id falls through, so the link opens as an ordinary web
        // page.
        return false;
    }

    private void handleAddFriend(String result) {

        if (!StringUtils2.isEmpty(result)) {
            TrackUtils.reportWithKeyValue(context.getResources().getString(R.string
                            .extfriend_invite_umengkey),
                    "成功添加人次：" + context.getResources().getString(R.string
                            .extrafriend_namecard_invite_umeng),
                    "exfriend_invite");
            // Strips the suffix at its last occurrence, so "u1" plus the suffix gives "u1". Ids
            // without the suffix are used whole.
            int extIndex = result.lastIndexOf(ServerConfig.extSuffix);
            String wbUserId = extIndex >= 0 ? result.substring(0, extIndex) : result;
            Person person = PersonDataHelper.getInstance().getByWbUserIdQuery(wbUserId, true);
            // A known external friend opens with the original id. Otherwise the second lookup's
            // match opens with the stripped id, and no match opens the original id with no header.
            if (person != null && person.isExtFriend()) {//是否已经是外部联系人
                openUserProfile(result, person);

            } else {
                Person person1 = PersonDataHelper.getInstance().getByWbUserIdQuery(wbUserId,
                        false);
                if (person1 != null) {
                    openUserProfile(wbUserId, person1);
                } else {
                    openUserProfile(result, null);
                }
            }
        }
    }

    /**
     * Hands the decoded text back to a light-app caller under "qrcode_string_data" and closes the
     * scanner.
     */
    private void returnScanResult(String text) {
        Intent intent = new Intent();
        intent.putExtra("qrcode_string_data", text);
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        ((Activity) context).finish();
    }

    private void openWebPage(String text) {
        Intent intent = new Intent(((Activity) context), NewsWebViewActivity.class);
        intent.putExtra("webviewUrl", text);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * 显示扫描结果。
     */
    private void showResultDialog(final String result) {
        // Both buttons and cancelling resume scanning; the copy button also passes the text to
        // ActivityUtils.copyText first.
        Dialog resultDialog = DialogUtils.showDialog(((Activity) context),
                CursorUtils.getString(R.string.scan_content),
                result,
                CursorUtils.getString(R.string.act_extfriend_addremark_btn_extfriend_add_text),
                new CommonDialog.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        resumeScanning();
                    }
                }, CursorUtils.getString(R.string.longclick_menu_copy),
                new CommonDialog.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        ActivityUtils.copyText(context, result);
                        resumeScanning();
                    }
                }, true, true);
        // The cancel listener is attached only when a dialog object came back.
        if (resultDialog != null) {
            resultDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    resumeScanning();
                }
            });
        }
    }
    //endregion

    public void onQrCodeScanned(QrCodeResult code) {
        processQrCode(code);
    }

    public void processQrCode(QrCodeResult code) {
        //判断是否识别到二维码
        if (StringUtils2.isNullOrEmpty(code.getText())) {
            return;
        }

        initBeepPlayer();

        String result;
        try {// 解析 二维码/条码 到扫描内容 处理乱码
            // If every character fits ISO-8859-1, the text is treated as GB2312 bytes that were
            // read as Latin-1: the characters are turned back into bytes and decoded as GB2312.
            // Plain ASCII passes this test and comes out unchanged; any other text is used as is.
            if (Charset.forName("ISO-8859-1").newEncoder().canEncode(code.getText())) {
                result = new String(code.getText().getBytes("ISO-8859-1"), "GB2312");
            } else {
                result = code.getText();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A decoding failure drops the scan silently, after the player is prepared but before
            // the beep.
            return;
        }

        playBeepAndVibrate();

        if (!StringUtils2.isEmpty(source) && "is_from_lightapp".equals(source)) {
            // Light-app callers get the text back directly, skipping all link handling.
            returnScanResult(result);
            return;
        } else {
            // 是一维码（条形码）
            if ("CODE_128".equals(code.getFormat()) && result.matches("[0-9a-zA-Z]{5,24}")) {
                final String finalResult1 = result;
                ExpressQueryRequest request = new ExpressQueryRequest(result,
                        new NetworkResponse2.RequestCallback<JSONArray>() {

                            @Override
                            protected void onError(NetworkException error) {
                                // A failed lookup falls back to normal text handling, so the code
                                // is still shown or acted on.
                                dispatchScanText(finalResult1);
                            }

                            @Override
                            protected void onSuccess(JSONArray data) {
                                handleExpressResult(data);
                            }

                            protected void handleExpressResult(JSONArray json) {
                                // A non-empty array counts as a match: the tracking page for the
                                // number opens in a light-app view and the scanner closes. An
                                // empty array falls back to dispatchScanText.
                                if (json.length() > 0) {
                                    String url = "https://m.kuaidi100.com/QRCodeResult.jsp?nu=" + finalResult1;
                                    LightAppLauncher.openUrl(((Activity) context), url, CursorUtils
                                                    .getString(R.string.kuai_di_100));
                                    ((Activity) context).finish();
                                } else {
                                    dispatchScanText(finalResult1);
                                }
                            }
                        });
                RequestManager.getInstance().executeAsync(request);
            } else {
                dispatchScanText(result);
            }
        }
    }
}

package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.provider.MediaStore;
import android.content.ServiceConnection;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.service.defendservice.DefendService;
import org.robolectric.util.ReflectionHelpers;

import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.LightAppSession;

import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.ui.activity.DeviceCalendar;
import com.melvenix.android.ui.activity.SetCalendarActivity;

import org.json.JSONObject;
import android.os.Looper;
import stubserver.StubServer;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.hqy.yzj.R;

/**
 * The JS bridge's operations, each called as the page's bridge script calls it on an open light
 * app, and answered through the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationFactoryTest {

    private NewsWebViewActivity activity;
    private WebView web;

    @Before
    public void openLightApp() throws Exception {
        LightAppSession.loginAs("13800000001", "alice123");
        // Robolectric gives each test its own folders: the app's file folders and the file provider's roots are
        // taken afresh in each test, as in a new process.
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        com.melvenix.android.util.FileUtils2.refreshDirs();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItem item = new MenuItem();
        item.setAppid("101");
        item.setName("Expense Report");
        LightAppLauncher.openLightApp(host, item);
        Intent next = shadowOf(host).getNextStartedActivity();
        shadowOf(host).getNextStartedActivityForResult();
        activity = Robolectric.buildActivity(NewsWebViewActivity.class, next).setup().get();
        web = LightAppSession.webViewOf(activity);
        LightAppSession.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
    }

    private JSONObject call(String fn, String params) throws Exception {
        JSONObject answer = LightAppSession.call(web, fn, params);
        System.out.println("BRIDGE " + fn + " " + params + " -> " + answer);
        return answer;
    }

    @Test
    public void theUserOrgPhoneNetworkWifiAndLanguageInfoAnswer() throws Exception {
        JSONObject user = call("getPersonInfo", "{}");
        assertTrue(user.toString(), user.getBoolean("success"));
        assertEquals("Alice Chen", user.getJSONObject("data").getString("name"));
        assertEquals("10109", user.getJSONObject("data").getString("eid"));
        // The department comes from the contacts area's person lookup; its answer reaches the page either way.
        assertTrue(call("getPersonDepartment", "{}").has("success"));
        assertEquals("Android", call("getPhoneOSInfo", "{}").getJSONObject("data").getString("phoneName"));
        assertTrue(call("getNetworkType", "{}").getJSONObject("data").has("network_type"));
        // The device's active network is the mobile one, so the page is told it is not on wifi.
        assertTrue(!call("getWiFi", "{}").getJSONObject("data").getBoolean("isWifi"));
        assertEquals("zh-CN", call("getLanguage", "{}").getJSONObject("data").getString("language"));
    }

    @Test
    public void aPageOnAnLteConnectionIsToldItIsOn4G() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) MelvenixApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", call("getNetworkType", "{}").getJSONObject("data").getString("network_type"));
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The picker that the operation started for its result. */
    private Intent pickerStarted() throws Exception {
        LightAppSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(activity).getNextStartedActivityForResult();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String nextClass() {
        Intent next = next();
        return next == null || next.getComponent() == null ? String.valueOf(next) : next.getComponent().getClassName();
    }

    @Test
    public void theSelectionsGoThroughTheirPickersAndAnswerWithTheChoice() throws Exception {
        String person = LightAppSession.send(web, "selectPerson", "{}");
        Intent picker = pickerStarted();
        assertEquals("com.galvonex.contact.personselected.PersonContactsSelectActivity", picker.getComponent().getClassName());
        Person bob = new Person();
        bob.id = "u2";
        bob.name = "Bob Li";
        SelectedPersonStore.getInstance().setObject(new ArrayList<>(Collections.singletonList(bob)));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
        JSONObject chosen = LightAppSession.answerTo(web, person);
        System.out.println("BRIDGE selectPerson -> " + chosen);
        assertTrue(chosen.toString(), chosen.getBoolean("success"));
        assertTrue(chosen.toString(), chosen.toString().contains("u2"));

        // Leaving the department picker without a choice answers the page with the cancel.
        String org = LightAppSession.send(web, "selectOrg", "{\"isMulti\":false}");
        picker = pickerStarted();
        assertEquals("com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity", picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        JSONObject cancelled = LightAppSession.answerTo(web, org);
        System.out.println("BRIDGE selectOrg (cancelled) -> " + cancelled);
        assertTrue(cancelled.toString(), !cancelled.getBoolean("success"));
        assertEquals(activity.getString(R.string.user_cancel), cancelled.getString("error"));

        String[][] pickers = {
                {"selectPersons", "{}", "com.galvonex.contact.personselected.PersonContactsSelectActivity"},
                {"selectGroups", "{}", "com.dornemex.eas.eclite.ui.GroupSelectListActivity"},
                {"selectOrgs", "{\"selectedOrgs\":[]}", "com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity"},
                {"selectPersonsInRole", "{}", "com.galvonex.contact.role.activitys.RoleGroupsMainActivity"},
                {"selectFile", "{}", "com.melvenix.android.ui.activity.MyFileActivity"},
        };
        for (String[] p : pickers) {
            LightAppSession.send(web, p[0], p[1]);
            LightAppSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(p[0], p[2], nextClass());
        }
    }

    @Test
    public void chatsPersonsUrisFilesLightAppsAndMyFilesOpen() throws Exception {
        LightAppSession.send(web, "commonRoute", "{\"uri\":\"cloudhub://todolist\"}");
        assertEquals("com.melvenix.android.ui.activity.TodoActivity", started());
        assertTrue(call("showFile", "{\"fileId\":\"f1\",\"fileName\":\"plan.docx\",\"fileExt\":\"docx\",\"fileSize\":\"1024\"}").getBoolean("success"));
        assertEquals("com.dornemex.eas.eclite.ui.FilePreviewActivity", nextClass());
        assertTrue(call("gotoMyFile", "{}").getBoolean("success"));
        assertEquals("com.melvenix.android.ui.activity.MyFileTmpActivity", nextClass());
        // Another light app opens once its own ticket has come.
        LightAppSession.send(web, "gotoLightApp", "{\"appId\":\"102\",\"appName\":\"Leave Request\"}");
        LightAppSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent light = next();
        assertEquals(NewsWebViewActivity.class.getName(), light.getComponent().getClassName());
        assertTrue(light.getStringExtra("webviewUrl"), light.getStringExtra("webviewUrl").startsWith("http://127.0.0.1:18080/lightapp/102/index.html?ticket="));
        assertTrue(call("personInfo", "{\"openId\":\"o2\"}").getBoolean("success"));
        // A chat needs the person in the local contacts; one that is not there is refused.
        JSONObject chat = call("gotoChat", "{\"userId\":\"u9\"}");
        assertTrue(chat.toString(), !chat.getBoolean("success"));
        JSONObject noParams = call("personInfo", "{}");
        assertTrue(noParams.toString(), !noParams.getBoolean("success"));
    }

    /** The screen started next, waiting for it. */
    private String started() throws Exception {
        LightAppSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return nextClass();
    }

    @Test
    public void photosImagesFilesAudioAndQrCodes() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LightAppSession.send(web, "selectPic", "{\"type\":\"camera\"}");
        LightAppSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next().getAction());
        LightAppSession.send(web, "selectPhoto", "{\"maxSelect\":3}");
        assertEquals("com.melvenix.android.ui.activity.MultiImageChooseActivity", started());
        LightAppSession.send(web, "previewImage", "{\"current\":\"http://127.0.0.1:18080/lightapp/101/a.png\",\"urls\":[\"http://127.0.0.1:18080/lightapp/101/a.png\"]}");
        assertEquals("com.melvenix.android.ui.activity.MultiImagesFrameActivity", started());
        LightAppSession.send(web, "scanQRCode", "{}");
        assertEquals("com.galvonex.scan.CameraFetureBizActivity", started());

        LightAppSession.send(web, "startRecord", "{}");
        LightAppSession.settle(2000);
        JSONObject recorded = call("stopRecord", "{}");
        assertEquals("amr", recorded.getJSONObject("data").getString("format"));
        assertEquals("Local file not exist", call("playVoice", "{\"localId\":\"nothing\"}").getString("error"));
        JSONObject upload = call("uploadImage", "{\"localIds\":[]}");
        assertTrue(upload.toString(), !upload.getBoolean("success"));
        String download = LightAppSession.send(web, "downloadImage", "{\"serverId\":\"f1\",\"isShowProgressTips\":0}");
        System.out.println("BRIDGE downloadImage -> " + LightAppSession.answerTo(web, download));

    }

    @Test
    public void theRolePickerAnswersWithTheChosenRoles() throws Exception {
        String roles = LightAppSession.send(web, "selectRoles", "{\"isMulti\":true}");
        Intent rolePicker = pickerStarted();
        assertEquals("com.galvonex.contact.role.activitys.RoleGroupsMainActivity", rolePicker.getComponent().getClassName());
        com.galvonex.contact.domain.ContactRole sales = new com.galvonex.contact.domain.ContactRole();
        sales.setId("r1");
        sales.setRolename("Sales");
        sales.setPersonCount("2");
        ArrayList<com.galvonex.contact.domain.ContactRole> picked = new ArrayList<>(Collections.singletonList(sales));
        shadowOf(activity).receiveResult(rolePicker, Activity.RESULT_OK, new Intent().putExtra("intent_selected_back", picked));
        JSONObject answer = LightAppSession.answerTo(web, roles);
        System.out.println("BRIDGE selectRoles -> " + answer);
        JSONObject role = answer.getJSONObject("data").getJSONArray("roles").getJSONObject(0);
        assertEquals("r1", role.getString("roleId"));
        assertEquals("Sales", role.getString("roleName"));
        assertEquals(2, role.getInt("personCount"));
    }

    @Test
    public void theLocationAnswersWithTheDevicesFixAndTheNearestPlace() throws Exception {
        com.galvonex.checkin.CheckinTestSupport.forgetLocationHelper();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) activity.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location off the page is told the location failed.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        JSONObject off = call("getLocation", "{}");
        assertTrue(off.toString(), !off.getBoolean("success"));
        assertEquals(activity.getString(R.string.js_bridge_11), off.getString("error"));

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String located = LightAppSession.send(web, "getLocation", "{}");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2311);
        fix.setLongitude(121.4741);
        LightAppSession.waitFor(() -> {
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(fix);
            return String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("handleMessageFromXT(" + located + ",");
        });
        JSONObject answer = LightAppSession.answerTo(web, located);
        System.out.println("BRIDGE getLocation -> " + answer);
        assertEquals("Harbour Cafe", answer.getJSONObject("data").getString("featureName"));
    }

    @Test
    public void aTitleCallWithoutParamsIsRefusedAndTheTitleStays() throws Exception {
        String title = String.valueOf(activity.getTitleBar().getTopTitle());
        JSONObject answer = call("setWebViewTitle", "");
        assertTrue(String.valueOf(answer), answer != null && !answer.getBoolean("success"));
        assertEquals(activity.getString(R.string.js_bridge_2), answer.getString("error"));
        LightAppSession.settle(200);
        assertEquals(title, String.valueOf(activity.getTitleBar().getTopTitle()));
    }

    @Test
    public void theTitleAndTheTitleBarsButtonsAndMenusFollowThePage() throws Exception {
        assertTrue(call("setWebViewTitle", "{\"title\":\"March expenses\"}").getBoolean("success"));
        assertEquals("March expenses", activity.getTitleBar().getTopTitle());
        String menu = LightAppSession.send(web, "createPop", "{\"optionMenu\":[{\"text\":\"Export\",\"callBackId\":\"export\"}]}");
        LightAppSession.waitFor(() -> "Export".equals(String.valueOf(((android.widget.TextView) activity.getTitleBar().getTopRightBtn()).getText())));
        activity.getTitleBar().getTopRightBtn().performClick();
        JSONObject clicked = LightAppSession.answerTo(web, menu);
        System.out.println("BRIDGE createPop click -> " + clicked);
        assertEquals("export", clicked.getJSONObject("data").getString("callBackId"));
        assertTrue(call("setWebViewTitleBar", "{\"isShow\":false}").getBoolean("success"));
        System.out.println("BRIDGE titlebar visibility " + activity.getTitleBar().getVisibility());
    }

    @Test
    public void anEventAddedFromThePageIsWrittenToTheCalendarAndReadBack() throws Exception {
        DeviceCalendar.install();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        LightAppSession.send(web, "addCalendarEvent", "{\"title\":\"Review\",\"notes\":\"Q1\",\"startDate\":\"2026-12-20 10:00:00\",\"end\":\"2026-12-20\"}");
        LightAppSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent set = next();
        assertEquals(SetCalendarActivity.class.getName(), set.getComponent().getClassName());
        SetCalendarActivity screen = Robolectric.buildActivity(SetCalendarActivity.class, set).setup().get();
        // "Tomorrow": a one-hour event at 8:00 the next day.
        screen.findViewById(R.id.set_calendar_tomorrow).performClick();
        // The "added" dialog: cancel closes the screen.
        java.util.ArrayList<android.view.View> cancel = new java.util.ArrayList<>();
        LightAppSession.waitFor(() -> {
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return false;
            }
            ArrayList<android.view.View> title = new ArrayList<>();
            dialog.getWindow().getDecorView().findViewsWithText(title, screen.getString(R.string.dialog_title_setcalendar), android.view.View.FIND_VIEWS_WITH_TEXT);
            dialog.getWindow().getDecorView().findViewsWithText(cancel, screen.getString(R.string.btn_dialog_cancel), android.view.View.FIND_VIEWS_WITH_TEXT);
            return !title.isEmpty() && !cancel.isEmpty();
        });
        cancel.get(0).performClick();
        assertTrue(screen.isFinishing());

        long now = System.currentTimeMillis();
        JSONObject agenda = call("getCalenderEvent", "{\"startDate\":\"" + now + "\",\"endDate\":\"" + (now + 3 * 86400000L) + "\"}");
        System.out.println("BRIDGE getCalenderEvent -> " + agenda);
        assertTrue(agenda.toString(), agenda.getBoolean("success"));
        JSONObject event = agenda.getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("Review", event.getString("title"));
        assertEquals("Q1", event.getString("description"));
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.setTimeInMillis(Long.parseLong(event.getString("startDate")));
        assertEquals(8, tomorrow.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(3600000L, Long.parseLong(event.getString("endDate")) - Long.parseLong(event.getString("startDate")));
        assertEquals("phone", agenda.getJSONObject("data").getJSONObject("device").getString("deviceAccount"));
    }

    @Test
    public void withoutACalendarTheScreenOffersThePermissionLinkThatOpensItsSettings() throws Exception {
        // The application's own DefendService connection gets the service's binder, as Android would hand it.
        Intent defend = new Intent(activity, DefendService.class);
        ServiceConnection connection = ReflectionHelpers.getStaticField(MelvenixApplication.class, "mConnection");
        connection.onServiceConnected(defend.getComponent(),
                Robolectric.buildService(DefendService.class, defend).create().get().onBind(defend));
        LightAppSession.send(web, "addCalendarEvent", "{\"title\":\"Review\",\"startDate\":\"2026-12-20 10:00:00\",\"end\":\"2026-12-20\"}");
        LightAppSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        SetCalendarActivity screen = Robolectric.buildActivity(SetCalendarActivity.class, next()).setup().get();
        // No calendar account: the notice, and the link since this ROM has no auto start setting of its own.
        View link = screen.findViewById(R.id.open_calendar_permission);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.set_calendar_permission).getVisibility());
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        Intent settings = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, settings.getAction());
    }

    @Test
    public void sharingPrintingAndMissingEnginesAnswer() throws Exception {
        assertTrue(call("share", "{\"shareType\":\"1\",\"text\":\"Lunch at noon\"}").getBoolean("success"));
        Intent forward = next();
        assertEquals("com.galvonex.im.forward.activity.ForwardingSelectActivity", forward.getComponent().getClassName());
        assertEquals("Lunch at noon", forward.getStringExtra("text"));

        // Printing over Bluetooth: this device has no Bluetooth LE.
        JSONObject bluetooth = LightAppSession.invoke(web, "bluetooth.openBluetoothAdapter", "{}");
        assertEquals("10009", bluetooth.getString("errorCode"));
        assertTrue(!bluetooth.getBoolean("success"));
        JSONObject print = LightAppSession.invoke(web, "bluetooth.BLEPrint", "{}");
        assertTrue(!print.getBoolean("success"));

        // Pay: WeChat is not installed; the app says so.
        call("wxPay", "{\"partnerId\":\"p\",\"prepayId\":\"x\",\"nonceStr\":\"n\",\"timestamp\":1,\"package\":\"Sign=WXPay\",\"paySign\":\"s\"}");
        System.out.println("BRIDGE wxPay toast " + ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.toast_521), ShadowToast.getTextOfLatestToast());
        // Screen cast: the projection screen opens and the state answers.
        call("projection", "{}");
        assertEquals("com.galvonex.projection.ProjectionActivity", nextClass());
        assertTrue(call("getProjectionState", "{}").getJSONObject("data").has("state"));
    }

    /** The answer to a call sent earlier, failing the test when none came. */
    private JSONObject answered(String fn, String id) throws Exception {
        JSONObject answer = LightAppSession.answerTo(web, id);
        System.out.println("BRIDGE " + fn + " -> " + answer);
        assertTrue(fn + " answered", answer != null);
        return answer;
    }

    @Test
    public void voiceOperationsRoundTripThroughTheStandIn() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LightAppSession.send(web, "startRecord", "{}");
        LightAppSession.settle(1500);
        String localId = call("stopRecord", "{}").getJSONObject("data").getString("localId");
        // The microphone's bytes, as the device's recorder leaves them in the file.
        byte[] voice = "#!AMR\nthree seconds of voice".getBytes("US-ASCII");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(localId)) {
            out.write(voice);
        }
        String clip = "{\"localId\":\"" + localId + "\"}";
        assertTrue(call("pauseVoice", clip).getBoolean("success"));
        assertTrue(call("stopVoice", clip).getBoolean("success"));
        String serverId = call("uploadVoice", clip).getJSONObject("data").getString("serverId");
        assertTrue(StubServer.get().lastLog("file uploaded " + serverId), StubServer.get().lastLog("file uploaded " + serverId).endsWith(voice.length + " bytes by u1"));
        String loaded = call("downloadVoice", "{\"serverId\":\"" + serverId + "\"}").getJSONObject("data").getString("localId");
        assertEquals(new String(voice, "US-ASCII"), new String(java.nio.file.Files.readAllBytes(new java.io.File(loaded).toPath()), "US-ASCII"));
        // The voice changer's engine is a native library that this device lacks: its error answers.
        JSONObject changed = call("voidceChanger", "{\"localId\":\"" + localId + "\",\"tempo\":\"10\"}");
        assertTrue(changed.toString(), !changed.getBoolean("success") && changed.getString("error").toLowerCase().contains("soundtouch"));
    }

    @Test
    public void aVideoDownloadedThroughTheBridgeIsSavedWhereItsAnswerFindsIt() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        LightAppSession.invoke(web, "video.download", "{\"serverId\":\"f4\",\"fileSize\":22}");
        // progress answers (errorCode 307) come first; the last one names the saved file
        LightAppSession.waitFor(() -> !shadowOf(web).getLastLoadedUrl().contains("\"errorCode\":\"307\""));
        String js = shadowOf(web).getLastLoadedUrl();
        System.out.println("BRIDGE video.download -> " + js);
        JSONObject answer = new JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(')')));
        assertTrue(answer.toString(), answer.getBoolean("success"));
        assertEquals("f4", answer.getJSONObject("data").getString("localId"));
        assertEquals(22, answer.getJSONObject("data").getLong("size"));
        assertEquals("item,amount\nrent,1200\n", new String(java.nio.file.Files.readAllBytes(
                new java.io.File(com.melvenix.android.util.FileUtils2.localFileDir + "f4").toPath()), "UTF-8"));
    }

    /** The frame that the platform would take from a video: Robolectric decodes none. */
    @org.robolectric.annotation.Implements(android.media.ThumbnailUtils.class)
    public static class VideoFrame {
        @org.robolectric.annotation.Implementation
        protected static android.graphics.Bitmap createVideoThumbnail(String filePath, int kind) {
            return android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = VideoFrame.class)
    public void aPickedVideoNotNamedMp4KeepsItsFileBesideItsThumbnail() throws Exception {
        java.io.File video = new java.io.File(activity.getExternalFilesDir(null), "clip.3gp");
        java.nio.file.Files.write(video.toPath(), "the video".getBytes("UTF-8"));
        // The device's media store, with the column that its thumbnail lookup reads; it holds no thumbnail.
        android.database.sqlite.SQLiteDatabase media = ReflectionHelpers.getField(com.melvenix.android.ui.activity.DeviceMedia.install(), "db");
        media.execSQL("ALTER TABLE files ADD COLUMN video_id INTEGER");
        ReflectionHelpers.callStaticMethod(LightAppSession.class, "prompt",
                ReflectionHelpers.ClassParameter.from(WebView.class, web),
                ReflectionHelpers.ClassParameter.from(String.class, "cloudhub://video:9001/select?%7B%7D"));
        Intent picker = pickerStarted();
        ru.truba.touchgallery.model.VideoItem item = new ru.truba.touchgallery.model.VideoItem();
        item.setId(7);
        item.setData(video.getAbsolutePath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("result", new ArrayList<>(Collections.singletonList(item))).putExtra("result_original", false));
        LightAppSession.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:CloudHubJSBridge.callback(9001,"));
        System.out.println("BRIDGE video.select -> " + shadowOf(web).getLastLoadedUrl());
        assertEquals("the video", new String(java.nio.file.Files.readAllBytes(video.toPath()), "UTF-8"));
    }

    @Test
    public void locationOperationsAnswerWithTheFixOrTheChosenPlace() throws Exception {
        com.galvonex.checkin.CheckinTestSupport.forgetLocationHelper();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) activity.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2311);
        fix.setLongitude(121.4741);
        for (String[] c : new String[][]{{"startLocation", "{\"interval\":5}"}, {"stopLocation", "{}"}}) {
            String id = LightAppSession.send(web, c[0], c[1]);
            LightAppSession.waitFor(() -> {
                fix.setTime(System.currentTimeMillis());
                shadowOf(manager).simulateLocation(fix);
                return String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("handleMessageFromXT(" + id + ",");
            });
            JSONObject answer = answered(c[0], id);
            assertEquals(c[0], 31.2311, answer.getJSONObject("data").getDouble("latitude"), 0.001);
        }

        String picked = LightAppSession.send(web, "selectLocation", "{\"latitude\":31.23,\"longitude\":121.47}");
        Intent picker = pickerStarted();
        assertEquals("com.galvonex.ui.activity.SelectLocationActivityV2", picker.getComponent().getClassName());
        com.galvonex.checkin.domain.KDLocation place = new com.galvonex.checkin.domain.KDLocation();
        place.setLatitude(31.2311);
        place.setLongitude(121.4741);
        place.setFeatureName("Harbour Cafe");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("location", place));
        assertEquals("Harbour Cafe", answered("selectLocation", picked).getJSONObject("data").getString("featureName"));

        String any = LightAppSession.send(web, "selectAnyLocation", "{\"navTitle\":\"Meeting place\",\"btnTitle\":\"Use\"}");
        picker = pickerStarted();
        assertEquals("com.galvonex.checkin.activity.MobileSetCheckPointMapActivity", picker.getComponent().getClassName());
        assertEquals("Meeting place", picker.getStringExtra("navTitle"));
        com.galvonex.checkin.domain.CheckPointInfo point = new com.galvonex.checkin.domain.CheckPointInfo();
        point.positionName = "Head Office";
        point.address = "1 Bund Road";
        point.lat = 31.24;
        point.lng = 121.49;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("setcheckpointinfokey", point));
        JSONObject office = answered("selectAnyLocation", any).getJSONObject("data");
        assertEquals("Head Office", office.getString("address"));
        assertEquals("1 Bund Road", office.getString("addressDetail"));
    }

    /** A small picture written where the camera was told to put it (the EXTRA_OUTPUT of its intent). */
    private java.io.File photograph(Intent camera, java.io.File dir) throws Exception {
        android.net.Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.io.File file = new java.io.File(dir, output.getLastPathSegment());
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void picturesAreTakenSavedAndScanned() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // On a phone the public DCIM folder lies in the external storage; Robolectric keeps them apart.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory(null).toPath());
        // Robolectric gives each test its own folders: the file provider's roots and the app's local file folder
        // are taken afresh, as a new process would.
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        com.melvenix.android.util.FileUtils2.refreshDirs();

        String chosen = LightAppSession.send(web, "chooseImage", "{\"type\":\"camera\"}");
        Intent camera = pickerStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        photograph(camera, new java.io.File(com.melvenix.android.util.FileUtils2.localFileDir));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        String localId = answered("chooseImage", chosen).getJSONObject("data").getString("localId");
        java.io.File picture = new java.io.File(com.melvenix.android.util.FileUtils2.localFileDir, localId);
        assertTrue(picture.length() > 0);

        // The picture, put on the stand-in, is saved from its address into the album.
        String serverId = call("uploadVoice", "{\"localId\":\"" + picture.getPath() + "\"}").getJSONObject("data").getString("serverId");
        String url = "http://127.0.0.1:18080/docrest/file/downloadfile/" + serverId;
        JSONObject saved = answered("savePic", LightAppSession.send(web, "savePic", "{\"url\":\"" + url + "\"}"));
        assertTrue(saved.toString(), saved.getBoolean("success"));
        java.io.File[] album = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, album.length);
        assertTrue(album[0].getPath(), album[0].getName().endsWith(".jpg") && album[0].length() > 0);

        // The photo to recognise is uploaded; the stand-in serves no recogniser, and the failure answers the page.
        String recognised = LightAppSession.send(web, "recognizePhoto", "{}");
        camera = pickerStarted();
        photograph(camera, new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera"));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        JSONObject recognition = answered("recognizePhoto", recognised);
        assertTrue(recognition.toString(), !recognition.getBoolean("success"));

        // The business card scanner hands back the card it read.
        String card = LightAppSession.send(web, "scanBizCard", "{}");
        Intent scanner = pickerStarted();
        assertEquals("com.galvonex.scan.CameraFetureBizActivity", scanner.getComponent().getClassName());
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("INFO_CARD_JSON_DATA", "{\"name\":\"Erin Wu\"}"));
        assertEquals("Erin Wu", answered("scanBizCard", card).getJSONObject("data").getString("name"));
    }

    @Test
    public void operationsWhoseEngineIsAbsentAnswerItsError() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Speech: the recogniser refuses to start; the synthesiser can't be had.
        for (String fn : new String[]{"voiceRecognize", "startSpeechRecognize", "voiceSynthesize"}) {
            JSONObject answer = call(fn, fn.equals("voiceSynthesize") ? "{\"text\":\"Good morning\"}" : "{}");
            assertTrue(fn + " answered", answer != null);
            System.out.println("BRIDGE " + fn + " data " + answer.opt("data"));
            JSONObject data = answer.optJSONObject("data");
            // The recogniser tells its error (status 4) and then the end of speech (status 2), the last answer.
            assertTrue(answer.toString(), !answer.getBoolean("success") || (data != null && data.optInt("status") == 2));
        }
        assertTrue(call("stopSpeechRecognize", "{}").getBoolean("success"));
        // The assistant's popup shows the engine's failure as its hint; closing it answers the cancel.
        String assistant = LightAppSession.send(web, "voiceAssistant", "{}");
        LightAppSession.waitFor(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null);
        android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        android.widget.TextView hint = popup.getContentView().findViewById(R.id.you_can_say_like_this);
        // It starts listening 200 ms after it shows.
        LightAppSession.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return activity.getString(R.string.voiceline_txt6).equals(hint.getText().toString());
        });
        popup.getContentView().findViewById(R.id.assistant_pop_close_iv).performClick();
        assertTrue(!answered("voiceAssistant", assistant).getBoolean("success"));

        // Screen share invites through WeChat, which is not installed; leaving the share grid answers the cancel.
        String share = LightAppSession.send(web, "screenShare", "{\"shareWay\":\"wechat\"}");
        LightAppSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.melvenix.android.dailog.InviteShareDialog);
        View cancel = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "cancelView");
        cancel.performClick();
        JSONObject left = answered("screenShare", share);
        assertEquals(activity.getString(R.string.user_cancel), left.getString("error"));
    }

    @Test
    public void theShareGridCanBeLeftAfterTheShareResultCame() throws Exception {
        // The share's result comes back while the grid is still open; leaving the grid then goes on without a crash.
        String share = LightAppSession.send(web, "screenShare", "{\"shareWay\":\"wechat\"}");
        LightAppSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.melvenix.android.dailog.InviteShareDialog);
        activity.sendBroadcast(new Intent("com.galvonex.share.invitejoingroup").putExtra("isSuccess", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered("screenShare", share).getBoolean("success"));
        View cancel = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "cancelView");
        cancel.performClick();
    }

    /** Each call answers the page with success, or with the error given for it ("" for none). */
    private void answerAll(String[][] calls) throws Exception {
        for (String[] c : calls) {
            JSONObject answer = call(c[0], c[1]);
            assertEquals(c[0] + " " + c[1] + " -> " + answer, c[2].isEmpty(), answer.getBoolean("success"));
            assertEquals(c[0] + " " + c[1] + " -> " + answer, c[2], answer.optString("error"));
        }
    }

    @Test
    public void theTitleBarAndWebViewOperationsAnswerAndDoWhatThePageAsks() throws Exception {
        View container = ReflectionHelpers.getField(activity, "titleBarContainer");
        String bad = activity.getString(R.string.js_bridge_2);
        answerAll(new String[][]{
                {"hideNavigationBar", "{}", ""},
        });
        assertEquals(View.GONE, container.getVisibility());
        answerAll(new String[][]{
                {"showNavigationBar", "{}", ""},
        });
        assertEquals(View.VISIBLE, container.getVisibility());
        int reloads = shadowOf(web).getReloadInvocations();
        answerAll(new String[][]{
                {"hideWebViewTitle", "{}", ""},
                {"hideOptionMenu", "{}", ""},
                {"closePop", "{}", ""},
        });
        assertEquals("", activity.getTitleBar().getTopTitle());
        assertEquals(View.GONE, activity.getTitleBar().getTopRightBtn().getVisibility());
        assertEquals(View.GONE, activity.getTitleBar().getPopUpBtn().getVisibility());
        answerAll(new String[][]{
                {"disableUseWideViewPort", "{}", ""},
                {"resetTitlePopAndDefBack", "{}", ""},
                {"defHomeMainTitleBar", "{}", ""},
                {"showTopMenu", "{\"menuList\":[{\"title\":\"Copy\",\"callbackId\":\"c1\"}]}", ""},
                {"setCallBackData", "{\"callBackData\":\"Q4\"}", ""},
                {"recordScreenshotsInfo", "{}", ""},
                {"reloadWebView", "{}", ""},
                {"keepScreenOn", "{\"turnOn\":true}", ""},
                {"keepScreenOn", "{}", bad},
                {"loadUrl", "{}", bad},
        });
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        // A button set by the page answers its click with the button's callback id.
        String defined = LightAppSession.send(web, "defTitleBar", "{\"right\":{\"type\":1,\"text\":\"Save\",\"callbackId\":\"save\"}}");
        assertTrue(LightAppSession.answerTo(web, defined).getBoolean("success"));
        TextView right = (TextView) activity.getTitleBar().getTopRightBtn();
        LightAppSession.waitFor(() -> "Save".contentEquals(right.getText()));
        right.performClick();
        LightAppSession.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("save"));
        assertEquals("save", LightAppSession.answerTo(web, defined).getJSONObject("data").getString("callBackId"));
        assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        JSONObject rotated = call("rotateUI", "{\"orientation\":\"landscape\"}");
        assertTrue(rotated.has("data"));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        assertTrue(call("loadUrl", "{\"url\":\"http://127.0.0.1:18080/lightapp/101/next.html\",\"title\":\"Next\"}").getBoolean("success"));
        Intent page = next();
        assertEquals(NewsWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/lightapp/101/next.html", page.getStringExtra("webviewUrl"));

        // The loading dialog: its call answers when the dialog goes; a hide call answers at once.
        String loading = LightAppSession.send(web, "showLoading", "{\"show\":true,\"title\":\"Saving\",\"isCancelable\":true}");
        LightAppSession.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("true", LightAppSession.answerTo(web, loading).getJSONObject("data").getString("onFlashPopDismiss"));
        assertTrue(call("showLoading", "{\"show\":false}").getBoolean("success"));

        // defback: the next back on the title bar answers the page instead of leaving it.
        String back = LightAppSession.send(web, "defback", "{}");
        LightAppSession.settle(500);
        activity.getTitleBar().getTopLeftBtn().performClick();
        assertTrue(LightAppSession.answerTo(web, back).getBoolean("success"));
        assertTrue(!activity.isFinishing());

        assertTrue(call("closeWebView", "{}").getBoolean("success"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theInfoClipboardPickerAndCheckOperationsAnswer() throws Exception {
        String bad = activity.getString(R.string.js_bridge_2);
        String none = activity.getString(R.string.has_no_bridge);
        answerAll(new String[][]{
                {"clipBoard", "{\"type\":\"setString\",\"string\":\"Q4 figures\"}", ""},
                {"clipBoard", "{}", bad},
                {"validate", "{}", bad},
                {"localFunction", "{}", bad},
                {"getHealthData", "{}", none},
                {"getLocalImgData", "{}", none},
                {"setDepartmentHeader", "{}", activity.getString(R.string.params_orgId_empty)},
        });
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Q4 figures", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Q4+figures", call("clipBoard", "{\"type\":\"getString\"}").getJSONObject("data").getString("string"));
        // The company's admins come from the stand-in: Alice (o1).
        assertEquals("o1", call("getAdminOpenId", "{}").getJSONObject("data").getString("adminOpenIds"));

        assertTrue(call("localFunction", "{\"name\":\"invite\"}").getBoolean("success"));
        assertEquals("com.melvenix.android.ui.activity.InviteColleagueActivity", started());
        LightAppSession.send(web, "setDepartmentHeader", "{\"orgId\":\"d2\"}");
        assertEquals("com.galvonex.contact.navorg.OrganStructureActivity", started());

        // The handwritten signature: its screen's picture goes back to the page.
        String sign = LightAppSession.send(web, "iAppRevision", "{\"maxWidth\":300}");
        Intent signing = pickerStarted();
        assertEquals("com.galvonex.checkin.activity.SignActivity", signing.getComponent().getClassName());
        shadowOf(activity).receiveResult(signing, Activity.RESULT_OK,
                new Intent().putExtra("extra_base64", "iVBORw0").putExtra("extra_width", 300).putExtra("extra_height", 120));
        JSONObject signed = LightAppSession.answerTo(web, sign);
        System.out.println("BRIDGE iAppRevision -> " + signed);
        assertTrue(signed.toString(), signed.toString().contains("iVBORw0"));

        // The password check: leaving its dialog answers with the user's cancel.
        String check = LightAppSession.send(web, "validate", "{\"type\":\"password\",\"lightAppId\":\"101\"}");
        clickInLatestDialog(activity.getString(R.string.ext_580));
        JSONObject cancelled = LightAppSession.answerTo(web, check);
        System.out.println("BRIDGE validate cancel -> " + cancelled);
        assertEquals(13400, cancelled.getInt("errorCode"));
        // A wrong password is refused.
        String wrong = LightAppSession.send(web, "validate", "{\"type\":\"password\",\"lightAppId\":\"101\"}");
        clickInLatestDialog(activity.getString(R.string.btn_dialog_ok), "bob123");
        assertEquals(13401, LightAppSession.answerTo(web, wrong).getInt("errorCode"));
        // With the user's password the page gets a ticket for the app. The login screens store the
        // password (PhoneLoginFragment); LightAppSession logs in below them, so it is stored as they do.
        com.melvenix.android.prefs.UserPrefs.setPassword("alice123");
        String checked = LightAppSession.send(web, "validate", "{\"type\":\"password\",\"lightAppId\":\"101\"}");
        clickInLatestDialog(activity.getString(R.string.btn_dialog_ok), "alice123");
        JSONObject ticket = LightAppSession.answerTo(web, checked);
        System.out.println("BRIDGE validate alice123 -> " + ticket);
        assertTrue(ticket.toString(), ticket.getJSONObject("data").getString("ticket").length() > 0);

        // The date and time picker answers with the chosen time.
        String picked = LightAppSession.send(web, "dateTimePicker", "{\"select\":\"2026-12-20 10:00\"}");
        clickInLatestDialog(activity.getString(R.string.btn_dialog_ok));
        JSONObject time = LightAppSession.answerTo(web, picked);
        System.out.println("BRIDGE dateTimePicker -> " + time);
        assertTrue(time.toString(), time.getJSONObject("data").getString("dateTime").endsWith("10:00"));

        // The avatar: camera or gallery.
        LightAppSession.send(web, "fetchAvatar", "{}");
        LightAppSession.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(2, shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

        // A join that the page reports failed closes the page.
        assertTrue(call("joinBandCallback", "{\"success\":false}").getBoolean("success"));
        assertTrue(activity.isFinishing());
    }

    /** Clicks the view showing the text in the latest dialog, once it shows, after typing into its box if given. */
    private void clickInLatestDialog(String text, String... typed) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        LightAppSession.waitFor(() -> {
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            found.clear();
            if (dialog != null && dialog.isShowing()) {
                dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
            return !found.isEmpty();
        });
        if (typed.length > 0) {
            ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_edit)).setText(typed[0]);
        }
        found.get(0).performClick();
    }

    /** The next started screen's class, or its action when it names no class, skipping permission requests. */
    private Intent startedSkippingPermissions() throws Exception {
        Intent[] found = new Intent[1];
        LightAppSession.waitFor(() -> {
            for (Intent n; (n = next()) != null; ) {
                if (n.getComponent() != null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(n.getAction())) {
                    found[0] = n;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Opens the screen of the intent as Android would, and answers the cause when it stops. */
    @SuppressWarnings("unchecked")
    private String opens(Intent intent) {
        try {
            Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            return null;
        } catch (Throwable stop) {
            Throwable root = stop;
            while (root.getCause() != null) {
                root = root.getCause();
            }
            java.io.StringWriter w = new java.io.StringWriter();
            root.printStackTrace(new java.io.PrintWriter(w));
            return w.toString().substring(0, Math.min(1500, w.toString().length()));
        } finally {
            // what the screen itself starts (a permission request, its own next screen) is not the page's
            shadowOf(Looper.getMainLooper()).idle();
            while (next() != null) {
                continue;
            }
        }
    }

    private static String nameOf(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void theNavigationCallsOpenTheirScreensAndAnswerThePage() throws Exception {
        Robolectric.setupContentProvider(com.dornemex.eas.eclite.ui.invites.InviteColleagueTest.AddressBook.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // {call, its arguments, the screen (class or action) it opens, or "" for none}
        String[][] calls = {
                {"shareFile", "{\"filesList\":[{\"fileId\":\"f1\",\"fileName\":\"plan.docx\",\"fileExt\":\"docx\",\"fileSize\":\"1024\"}]}",
                        "com.galvonex.im.forward.activity.ForwardingSelectActivity"},
                {"phoneCall", "{\"phone\":\"13800000002\"}", Intent.ACTION_CALL},
                {"freeCall", "{\"openId\":\"o2\"}", "com.melvenix.android.ui.activity.FreeCallWaitingActivity"},
                {"extPersonInfo", "{\"openId\":\"o2\"}", "com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity"},
                {"orgManage", "{}", "com.galvonex.contact.navorg.OrganStructureActivity"},
                {"mergeMsgRecord", "{\"mergeId\":\"m1\",\"title\":\"Chat record\"}", "com.dornemex.eas.eclite.ui.MergeMsgChatRecordActivity"},
                {"startLightApp", "{\"action\":\"leave.apply\",\"sn\":\"s1\"}", NewsWebViewActivity.class.getName()},
                {"switchCompany", "{\"eid\":\"10233\"}", "com.melvenix.android.ui.activity.SwitchCompanyActivity"},
                {"getMobileContact", "{}", ""},
                {"quitCompany", "{\"eid\":\"10233\"}", ""},
                // Leaves the page for the other app's exported screen.
                {"gotoApp", "{\"data\":\"com.hqy.yzj://com.melvenix.android.ui.activity.StartActivity?appName=Demo\"}",
                        "com.melvenix.android.ui.activity.StartActivity"},
        };
        java.util.Map<String, Intent> opened = new java.util.HashMap<>();
        java.util.Map<String, JSONObject> answers = new java.util.HashMap<>();
        for (String[] c : calls) {
            String id = LightAppSession.send(web, c[0], c[1]);
            if (!c[2].isEmpty()) {
                Intent screen = startedSkippingPermissions();
                assertEquals(c[0], c[2], nameOf(screen));
                opened.put(c[0], screen);
                // (The company switch and the app's start screen are not opened here: they would change the session
                // that the class's other tests share.)
                if (screen.getComponent() != null && !c[0].equals("switchCompany") && !c[0].equals("gotoApp")) {
                    assertEquals(c[0] + " opens its screen", null, opens(screen));
                }
            }
            JSONObject answer = LightAppSession.answerTo(web, id);
            System.out.println("BRIDGE " + c[0] + " " + c[1] + " -> " + answer + (c[2].isEmpty() ? "" : " opens " + c[2]));
            assertTrue(c[0] + " " + answer, answer != null && answer.getBoolean("success"));
            answers.put(c[0], answer);
        }
        assertEquals("13800000002", opened.get("phoneCall").getData().getSchemeSpecificPart());
        assertEquals("u2", opened.get("freeCall").getStringExtra("extra_calling_receiverId"));
        String leave = opened.get("startLightApp").getStringExtra("webviewUrl");
        assertTrue(leave, leave.startsWith("http://127.0.0.1:18080/lightapp/102/index.html?ticket=") && leave.endsWith("&sn=s1"));
        assertEquals("10233", opened.get("switchCompany").getStringExtra("networkid"));
        assertTrue(answers.get("getMobileContact").toString(), answers.get("getMobileContact").toString().contains("Zoe Park"));
        assertTrue(String.valueOf(StubServer.get().lastLog("user u1 quit company")), StubServer.get().lastLog("user u1 quit company 10233") != null);
    }

    /**
     * Answers the picker the operation started with RESULT_OK and the result, and returns the page's
     * answer; as a person picker does, the picked person (if any) goes to SelectedPersonStore first.
     */
    private JSONObject pick(String fn, String params, String pickerClass, Person picked, Intent result) throws Exception {
        String id = LightAppSession.send(web, fn, params);
        Intent picker = startedSkippingPermissions();
        assertEquals(fn, pickerClass, nameOf(picker));
        assertEquals(fn + " opens its picker", null, opens(picker));
        if (picked != null) {
            SelectedPersonStore.getInstance().setObject(new ArrayList<>(Collections.singletonList(picked)));
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        JSONObject answer = LightAppSession.answerTo(web, id);
        System.out.println("BRIDGE " + fn + " " + params + " picked in " + pickerClass + " -> " + answer);
        assertTrue(fn + " " + answer, answer != null && answer.getBoolean("success"));
        return answer;
    }

    @Test
    public void eachPickerHandsWhatWasPickedBackToThePage() throws Exception {
        Person bob = new Person();
        bob.id = "u2";
        bob.oid = "o2";
        bob.name = "Bob Li";
        JSONObject inGroup = pick("selectPersonsInGroup", "{\"groupId\":\"g-sales\"}", "com.melvenix.android.ui.activity.SelectReplyContactActivity", bob, new Intent());
        assertEquals("o2", inGroup.getJSONObject("data").getJSONArray("persons").getJSONObject(0).getString("openId"));
        JSONObject concern = pick("selectConcernPersons", "{\"isMulti\":true}", "com.galvonex.contact.navorg.OrganStructureActivity", bob, new Intent());
        assertEquals("Bob Li", concern.getJSONObject("data").getJSONArray("persons").getJSONObject(0).getString("name"));
        JSONObject contact = pick("selectCloudhubContact", "{}", "com.galvonex.contact.CloudHubContactActivity", null,
                new Intent().putExtra("select_cloudhub_contact_result", new ArrayList<>(Collections.singletonList(bob))));
        assertEquals("o2", contact.getJSONObject("data").getJSONArray("contacts").getJSONObject(0).getString("openId"));

        com.dornemex.eas.eclite.model.OrgInfo sales = new com.dornemex.eas.eclite.model.OrgInfo();
        sales.id = "d2";
        sales.name = "Sales";
        JSONObject depts = pick("selectDepts", "{\"isMulti\":true}", "com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity", null,
                new Intent().putExtra("department_names_list", new ArrayList<>(Collections.singletonList(sales))));
        assertEquals("d2", depts.getJSONObject("data").getJSONArray("persons").getJSONObject(0).getString("orgId"));
        // (A second start of the same screen right after the first is dropped by the screen's duplicate guard.)
        JSONObject renamed = pick("companyRename", "{}", "com.melvenix.android.ui.activity.SetNavorgNameActivity", null,
                new Intent().putExtra("result_change_name_errorcode", 14300).putExtra("result_change_name_newname", "Northwind Holdings"));
        assertEquals("Northwind Holdings", renamed.getJSONObject("data").getString("name"));
        JSONObject units = pick("selectBusinessUnits", "{\"isMulti\":true,\"selectBusinessUnits\":[{\"orgId\":\"d2\",\"orgName\":\"Sales\"}]}",
                "com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity", null,
                new Intent().putExtra("intent_select_dept_list", new ArrayList<>(Collections.singletonList(sales))));
        assertEquals("Sales", units.getJSONObject("data").getJSONArray("orgs").getJSONObject(0).getString("orgName"));

        pick("enterpriseAuth", "{}", "com.melvenix.android.ui.activity.EnterpriseAuthTypeActivity", null, new Intent());
        pick("groupAppSort", "{\"groupId\":\"g-sales\",\"groupType\":\"2\"}", "com.galvonex.ui.activity.ChatAppSortActivity", null, new Intent());
        pick("startSignFeedback", "{\"signId\":\"s1\",\"feedbackType\":\"1\",\"exceptionFeedbackReason\":\"late,early\"}",
                "com.galvonex.checkin.activity.MobileCheckInFeedbackActivity", null, new Intent());

        // A local file: the chooser's pick goes through the photo filter, and the page gets the picture's data.
        java.io.File picture = new java.io.File(activity.getCacheDir(), "receipt.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        String file = LightAppSession.send(web, "selectLocalFile", "{\"type\":\"all\"}");
        Intent chooser = pickerStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        Intent filter = pickerStarted();
        assertEquals("com.melvenix.android.ui.activity.PhotoFilterActivity", nameOf(filter));
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("sl", filter.getSerializableExtra("sl")));
        JSONObject picked = LightAppSession.answerTo(web, file);
        System.out.println("BRIDGE selectLocalFile -> " + String.valueOf(picked).substring(0, Math.min(200, String.valueOf(picked).length())));
        assertTrue(String.valueOf(picked), picked != null && picked.getBoolean("success"));
        assertEquals("jpg", picked.getJSONObject("data").getString("fileExt"));
    }

    /** The group's panel apps on the sort screen (groupAppSort), in board order. */
    private static String panelOnScreen(com.galvonex.ui.activity.ChatAppSortActivity screen) {
        com.galvonex.ui.view.draglistview.BoardView board = screen.findViewById(R.id.board_view);
        return board.getSortGroupAppFIDs();
    }

    @Test
    public void theGroupPanelSortScreenLoadsTheGroupsAppsAndStoresANewOrder() throws Exception {
        // The company's group apps, as the home screen fetches them at its start.
        com.galvonex.utils.AppListManager.refreshAppList(true);
        LightAppSession.waitFor(com.dornemex.eas.eclite.cache.AppListCacheItem::hasAppConfig);
        LightAppSession.send(web, "groupAppSort", "{\"groupId\":\"g-sales\",\"groupType\":\"2\"}");
        Intent sort = startedSkippingPermissions();
        com.galvonex.ui.activity.ChatAppSortActivity screen = Robolectric.buildActivity(
                com.galvonex.ui.activity.ChatAppSortActivity.class, sort).setup().get();
        LightAppSession.waitFor(() -> !panelOnScreen(screen).isEmpty());
        assertEquals("ga1,ga2,ga3,ga4,ga5,ga6,ga7", panelOnScreen(screen));

        // Edit, remove the removable app (Live), move the first app to second place, done: the stand-in
        // removes it, then stores the order.
        screen.findViewById(R.id.btn_right).performClick();
        com.galvonex.ui.view.draglistview.BoardView board = screen.findViewById(R.id.board_view);
        java.util.List<?> columns = ReflectionHelpers.getField(board, "columns");
        com.galvonex.ui.view.draglistview.DragItemRecyclerView column = (com.galvonex.ui.view.draglistview.DragItemRecyclerView) columns.get(0);
        column.measure(480, 800);
        column.layout(0, 0, 480, 800);
        android.view.View live = column.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.del_btn);
        assertEquals(android.view.View.VISIBLE, live.getVisibility());
        live.performClick();
        ((com.galvonex.ui.view.draglistview.DragItemAdapter) column.getAdapter()).changeItemPosition(0, 1);
        screen.findViewById(R.id.btn_right).performClick();
        LightAppSession.waitFor(() -> StubServer.get().lastLog("panel of g-sales in order") != null);
        assertEquals("panel of g-sales now: [ga1, ga2, ga3, ga4, ga6, ga7]", StubServer.get().lastLog("panel of g-sales now"));
        assertEquals("panel of g-sales in order: [ga2, ga1, ga3, ga4, ga6, ga7]", StubServer.get().lastLog("panel of g-sales in order"));

        // Opened again, the screen shows the stored order.
        com.galvonex.ui.activity.ChatAppSortActivity again = Robolectric.buildActivity(
                com.galvonex.ui.activity.ChatAppSortActivity.class, sort).setup().get();
        LightAppSession.waitFor(() -> !panelOnScreen(again).isEmpty());
        assertEquals("ga2,ga1,ga3,ga4,ga6,ga7", panelOnScreen(again));
    }

    @Test
    public void theDataReportOfADocumentPreviewAnswersThatItHasNone() throws Exception {
        // A document opened in the preview web view: this screen keeps no report of how it was opened.
        com.dornemex.eas.eclite.ui.WebViewExpandActivity.start(activity, null, "http://127.0.0.1:18080/lightapp/101/index.html", null, null);
        Activity preview = Robolectric.buildActivity(com.dornemex.eas.eclite.ui.WebViewExpandActivity.class, next()).setup().get();
        WebView page = LightAppSession.webViewOf(preview);
        LightAppSession.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        JSONObject report = LightAppSession.invoke(page, "cloudoffice.dataReport", "{}");
        assertTrue(String.valueOf(report), report != null && !report.getBoolean("success"));
    }
}

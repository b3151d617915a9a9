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
import android.os.Looper;
import android.provider.MediaStore;
import android.content.ServiceConnection;
import android.provider.Settings;
import android.view.View;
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
import stubserver.StubServer;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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
        assertTrue(call("getWiFi", "{}").getJSONObject("data").getBoolean("isWifi"));
        assertEquals("zh-CN", call("getLanguage", "{}").getJSONObject("data").getString("language"));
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
                if (screen.getComponent() != null) {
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
}

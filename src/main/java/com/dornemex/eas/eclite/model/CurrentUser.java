/*
 * Keeps the signed-in user's profile as one shared static instance, mirrored into AppPrefs under
 * fixed keys. get fills that instance from prefs while its id is empty, parse copies a login
 * response into it and saves it with put, and checkUpdateMeByUpdateUserInfos merges a synced
 * record for the same person, saves it and broadcasts ACTION_ADMIN_CHANGED. Public accounts are
 * read once from a gzipped JSON file and cached on the instance. openCustService uses them to open
 * the chat for the account whose public id is XT-10000, handing the load to RequestManager when
 * nothing is cached yet.
 */
package com.dornemex.eas.eclite.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.SynPerson;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.media.PhotoHolder.BaseModel;
import com.dornemex.eas.eclite.model.group.GroupInfo;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.dornemex.eas.eclite.ui.util.SystemStateUtils;
import com.galvonex.account.login.request.BaseLoginRequest.LoginResponse;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.utils.Logger;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;

public class CurrentUser extends BaseModel {
    public static final String ACTION_ADMIN_CHANGED = "com.melvenix.action.me.admin_changed";
    private static final long serialVersionUID = 1L;
    /**
     * The one instance returned by get. getMe, isCurrentMe, isSameDepartment and isFreeCallEnable
     * read it through get() rather than through the receiver, so they answer for the shared
     * profile whatever instance they are called on.
     */
    private static CurrentUser ref = new CurrentUser();
    public String allEmail;
    public String birthday;
    public String defaultPhone;
    public String department;
    public String email;
    public String gNo;
    public int gender;
    public boolean hasOpened;
    /**
     * An empty id is the signal get uses to decide that the profile still has to be loaded from
     * prefs.
     */
    public String id;
    public int identityType;
    /**
     * Kept as an int; isAdmin() treats only the value 1 as admin.
     */
    public int isAdmin;
    public String jobTitle;
    public String name;
    /**
     * When the stored value is empty, get fills this from openId.
     */
    public String oId;
    public String openId;
    public String open_bizId;
    public String open_companyName;
    public String open_eid;
    public String open_gender;
    public String open_name;
    public String open_photoUrl;
    public String orgId;
    public String petName;
    public String subType;
    public String userId;
    public String userName;
    public String workStatus;
    public String workStatusJson;
    private List<Object> contacts;
    /**
     * Cached public accounts, where null means not loaded yet. getPublicAccounts sets it on the
     * shared instance, and the openCustService callbacks set it on their receiver.
     */
    private List<GroupInfo> pubAccount;

    /**
     * Acts only when result.id is non-null and equals the current id. It copies six profile
     * fields, then put and putOpenInfo persist the instance. The broadcast goes out on every
     * match, even when isAdmin did not change.
     */
    public static void checkUpdateMeByUpdateUserInfos(SynPerson result) {
        CurrentUser me = get();
        if (result.id != null && result.id.equals(me.id)) {
            Logger.info("dalvikvm-T9", SystemUtils.getString2(R.string.update_own_info) + result.id);
            me.jobTitle = result.jobTitle;
            me.department = result.department;
            me.isAdmin = result.isAdmin;
            me.photoUrl = result.photoUrl;
            me.name = result.name;
            me.gender = result.gender;
            //保存
            put(me);
            putOpenInfo(me);
            MelvenixApplication.getContext().sendBroadcast(new Intent(ACTION_ADMIN_CHANGED));
        }
    }

    /**
     * Loads from prefs only while ref.id is empty. Once an id is present, later pref writes are
     * not read back, so code that writes prefs must also update the fields. If the stored id is
     * empty as well, every call repeats the whole load.
     */
    public static CurrentUser get() {
        if (StringUtils.isEmpty(ref.id)) {
            ref.id = AppPrefs.getInstance().getString("xt_me_id");

            ref.userId = AppPrefs.getInstance().getString("xt_me_userId");
            ref.name = AppPrefs.getInstance().getString("xt_me_name");
            ref.userName = AppPrefs.getInstance().getString("xt_me_user_name");
            ref.identityType = AppPrefs.getInstance().getInt("xt_me_identity_type");
            ref.petName = AppPrefs.getInstance().getString("xt_me_petName");
            ref.photoId = AppPrefs.getInstance().getString("xt_me_photoId");
            ref.photoUrl = AppPrefs.getInstance().getString("xt_me_photoUrl");
            ref.department = AppPrefs.getInstance().getString("xt_me_department");
            // The phone and the email come from the bound values in UserPrefs, not from AppPrefs.
            ref.defaultPhone = UserPrefs.getBindPhone();
            ref.jobTitle = AppPrefs.getInstance().getString("xt_me_jobTitle");

            ref.email = UserPrefs.getBindEmail();
            ref.allEmail = AppPrefs.getInstance().getString("xt_me_allEmail");

            ref.isAdmin = AppPrefs.getInstance().getInt("xt_me_isAdmin");
            ref.gender = AppPrefs.getInstance().getInt("xt_me_gender");
            ref.openId = AppPrefs.getInstance().getString("xt_openId");
            ref.orgId = AppPrefs.getInstance().getString("open_orgId");
            ref.oId = AppPrefs.getInstance().getString("open_oId");
            // After this fallback, oId is empty only when both open_oId and xt_openId are empty.
            if (StringUtils.isEmpty(ref.oId)) {
                ref.oId = ref.openId;
            }
            ref.open_eid = AppPrefs.getInstance().getString("open_eid");
            ref.open_bizId = AppPrefs.getInstance().getString("open_bizId");
            ref.open_name = AppPrefs.getInstance().getString("open_name");
            ref.open_photoUrl = AppPrefs.getInstance().getString("open_photoUrl");
            ref.open_gender = AppPrefs.getInstance().getString("open_gender");
            ref.open_companyName = AppPrefs.getInstance().getString("open_companyname");
            ref.birthday = AppPrefs.getInstance().getString("xt_me_birthday");
            ref.workStatus = AppPrefs.getInstance().getString("CurrentWorkStatus");
            ref.workStatusJson = AppPrefs.getInstance().getString("CurrentWorkStatusJson");

            Logger.info("me.get", "ref.email:" + ref.email);
        }
        return ref;
    }

    /**
     * Appends ServerConfig.extSuffix, so id "u1" with suffix S gives "u1"+S. A null or empty id
     * gives null rather than the bare suffix.
     */
    public static String getExtId(String id) {
        if (!StringUtils.isEmpty(id)) {
            return id + ServerConfig.extSuffix;
        }
        return null;
    }

    /**
     * Once loaded, the cached list is returned as is, even when empty. A null context gets a new
     * empty list that is not cached. The cache is set to an empty list before reading, so if the
     * file is missing or an entry fails to parse, the entries parsed so far stay cached and the
     * file is not read again.
     */
    public static List<GroupInfo> getPublicAccounts(Context context) {
        CurrentUser me = CurrentUser.get();
        if (me.pubAccount != null) return me.pubAccount;
        if (context == null) return new LinkedList<GroupInfo>();

        InputStream in = null;
        try {
            me.pubAccount = new LinkedList<GroupInfo>();
            in = new GZIPInputStream(context.openFileInput("PublicAccount.dat"));

            String json = IOUtils.toString(in, "UTF-8");
            JSONArray arr = new JSONArray(json);
            int len = arr.length();
            for (int i = 0; i < len; ++i) {
                GroupInfo g = GroupInfo.parse(arr.getJSONObject(i));
                me.pubAccount.add(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeQuietly accepts a null stream, which is what remains when openFileInput throws.
            IOUtils.closeQuietly(in);
        }
        return me.pubAccount;
    }

    /**
     * A blank id returns without any lookup. Otherwise the person is looked up in the local store
     * on an io thread, and the result is assigned to the shared instance's workStatus on the main
     * thread. A missing person or a null status becomes an empty string.
     */
    private static void getWorkStatus(final String personId) {
        if (StringUtils.isBlank(personId)) {
            return;
        }

        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        String workStatus = null;
                        Person person = PersonDataHelper.getInstance().getByPersonId(personId);
                        if (person != null) {
                            workStatus = person.workStatus;
                        }
                        // RxJava 2 rejects null items, hence the empty-string substitute.
                        emitter.onNext(workStatus == null ? "" : workStatus);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String workStatus) throws Exception {
                        ref.workStatus = workStatus;
                    }
                });

    }

    /**
     * If the current user is not a member of the group, ChatActivity opens with the group as
     * header and the input shown. Otherwise createGroupAndOpen handles it using the group's name
     * and public id.
     */
    private static void informationFeedBack(Context context, GroupInfo g) {
        if (!g.isInMember(CurrentUser.get().id)) {
            Intent intent = new Intent();
            intent.setClass(context, ChatActivity.class);
            // CLEAR_TOP reuses a running ChatActivity in the task and closes the activities above
            // it, rather than stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("header", g);
            intent.putExtra("title", g.getName());
            intent.putExtra("extra_show_input", true);
            intent.putExtra("userId", g.getPublicId());
            context.startActivity(intent);
        } else {
            IntentHelper.createGroupAndOpen(context, g.getName(), g.getPublicId());
        }
    }

    /**
     * Same branching as the two-argument form. A non-empty draft is added as the "draft" extra
     * only on the ChatActivity branch; the createGroupAndOpen branch does not receive it.
     */
    private static void informationFeedBack(Context context, GroupInfo g, String draft) {
        if (!g.isInMember(CurrentUser.get().id)) {
            Intent intent = new Intent();
            intent.setClass(context, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("header", g);
            intent.putExtra("title", g.getName());
            intent.putExtra("extra_show_input", true);
            intent.putExtra("userId", g.getPublicId());
            if (!TextUtils.isEmpty(draft)) {
                intent.putExtra("draft", draft);
            }
            context.startActivity(intent);
        } else {
            IntentHelper.createGroupAndOpen(context, g.getName(), g.getPublicId());
        }
    }

    /**
     * True only when ChatManager reports exactly "1" and a bound phone is present. The get() call
     * may trigger the load from prefs.
     */
    public static boolean isFreeCallEnable() {
        return "1".equals(ChatManager.getInstance().getFreeCallEnable()) && !TextUtils.isEmpty(get().defaultPhone);
    }

    /**
     * Exact string match on open_eid; a null open_eid gives false.
     */
    public static boolean isOnlyKingdee() {
        return "10109".equals(get().open_eid);
    }

    /**
     * Writes straight into the shared instance without calling get, then saves with put. Fields
     * the response does not carry, such as userId, userName, gender and the open_* values, keep
     * whatever the instance held. Any exception is printed and swallowed, which can leave the
     * instance partly updated and unsaved.
     */
    public static void parse(Context context, LoginResponse ret) {
        try {
            ref.id = ret.id;

            ref.photoUrl = ret.getPhotoUrl();
            // photoId is Md5Util.md5 of the photo URL, or empty for a blank URL, so it changes
            // whenever the URL changes.
            ref.photoId = StringUtils.isBlank(ref.photoUrl) ? "" : Md5Util.md5(ref.photoUrl);
            ref.name = ret.getName();
            ref.department = ret.department;
            ref.defaultPhone = ret.bindedPhone;
            ref.jobTitle = ret.jobTitle;
            ref.email = ret.bindedEmail;
            ref.isAdmin = ret.isAdmin;
            ref.identityType = ret.getIdentityType();

            // Runs only when gNo is already non-blank on the instance and the context is not
            // restricted; it records gNo through Cache.setLast3gNo.
            if (!StringUtils.isBlank(ref.gNo) && !SystemStateUtils.isRestricted(context)) {
                Cache.setLast3gNo(ref.gNo);
                try {
                    ArrayList<String> nos = new ArrayList<String>();
                    nos.add(ref.gNo);

                } catch (Exception e) {
                }
            }
            put(ref);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the xt_me_* keys. Birthday is written only when non-null, so a null never clears a
     * saved value. The open_* values and the work status are not written here; putOpenInfo and the
     * setters handle those.
     */
    public static void put(CurrentUser me) {
        AppPrefs.getInstance().putString("xt_me_id", me.id);
        AppPrefs.getInstance().putString("xt_me_userId", me.userId);
        AppPrefs.getInstance().putString("xt_me_name", me.name);
        AppPrefs.getInstance().putString("xt_me_user_name", me.userName);
        AppPrefs.getInstance().putString("xt_me_petName", me.petName);
        AppPrefs.getInstance().putString("xt_me_photoId", me.photoId);
        AppPrefs.getInstance().putString("xt_me_photoUrl", me.photoUrl);
        AppPrefs.getInstance().putString("xt_me_department", me.department);
        AppPrefs.getInstance().putString("xt_me_defaultPhone", me.defaultPhone);
        AppPrefs.getInstance().putString("xt_me_jobTitle", me.jobTitle);
        AppPrefs.getInstance().putString("xt_me_email", me.email);
        AppPrefs.getInstance().putString("xt_me_allEmail", me.allEmail);
        AppPrefs.getInstance().putInt("xt_me_identity_type", me.identityType);

        AppPrefs.getInstance().putInt("xt_me_isAdmin", me.isAdmin);
        AppPrefs.getInstance().putInt("xt_me_gender", me.gender);
        if (me.birthday != null) {
            AppPrefs.getInstance().putString("xt_me_birthday", me.birthday);
        }
        Logger.info("me.put", "ref.email:" + me.email);
    }

    /**
     * Writes only the pref. The in-memory gender keeps its value, and get will not read the pref
     * back while an id is set.
     */
    public static void putGender(int gender) {
        AppPrefs.getInstance().putInt("xt_me_gender", gender);
    }

    /**
     * Also rewrites xt_me_user_name and xt_me_department, keys that put writes too, so calling
     * both writes them twice with the same values.
     */
    public static void putOpenInfo(CurrentUser me) {
        AppPrefs.getInstance().putString("open_orgId", me.orgId);
        AppPrefs.getInstance().putString("open_eid", me.open_eid);
        AppPrefs.getInstance().putString("open_bizId", me.open_bizId);
        AppPrefs.getInstance().putString("open_name", me.open_name);
        AppPrefs.getInstance().putString("open_photoUrl", me.open_photoUrl);
        AppPrefs.getInstance().putString("open_gender", me.open_gender);
        AppPrefs.getInstance().putString("xt_openId", me.openId);
        AppPrefs.getInstance().putString("open_oId", me.oId);
        AppPrefs.getInstance().putString("open_companyname", me.open_companyName);
        AppPrefs.getInstance().putString("xt_me_user_name", me.userName);
        AppPrefs.getInstance().putString("xt_me_department", me.department);
    }

    /**
     * Like putGender, this updates only prefs and not the photoUrl field.
     */
    public static void putPhotoUrl(String photoUrl) {
        AppPrefs.getInstance().putString("xt_me_photoUrl", photoUrl);
    }

    public String getCurrentCompanyName() {
        return open_companyName;
    }

    /**
     * Built from getUserId, so it uses the same fallbacks and is null when all of them are empty.
     */
    public String getExtId() {
        return getExtId(getUserId());
    }

    /**
     * Returns the id form that matches the organizer id. An id ending in extSuffix gets the ext id
     * back; anything else, null included, gets the plain user id.
     */
    public String getIdByCallOrganizer(String pId) {
        if (pId != null && pId.endsWith(ServerConfig.extSuffix)) {
            return getExtId();
        }
        return getUserId();
    }

    /**
     * Builds a new Person from the shared instance rather than the receiver, with fixed values
     * hasOpened = 1 and status = 3. The logo bitmap is passed over by reference.
     */
    public Person getMe() {
        CurrentUser me = CurrentUser.get();
        final Person p = new Person();

        p.id = me.id;
        p.name = me.name;
        p.userName = me.userName;
        p.photoId = me.photoId;
        p.photoUrl = me.photoUrl;
        p.hasOpened = 1;
        p.logoBitmap = me.logoBitmap;
        p.status = 3;
        p.gender = me.gender;
        p.defaultPhone = me.defaultPhone;
        p.oid = me.oId;
        p.defaultPhone = me.defaultPhone;
        return p;
    }

    /**
     * Fallback chain: the field, then UserPrefs.getWbUserId, then openId. A non-empty result stays
     * cached in userId, but an empty one is looked up again on each call.
     */
    public String getUserId() {
        if (StringUtils.isEmpty(userId)) {
            userId = UserPrefs.getWbUserId();
            if (StringUtils.isEmpty(userId)) {
                userId = openId;
            }
        }
        return userId;
    }

    public boolean isAdmin() {
        return isAdmin == 1;
    }

    /**
     * Ids ending in the suffix are compared only with the ext id; other ids match either id or the
     * user id. With id "p1" and user id "u1", "p1", "u1" and "u1"+suffix all return true, and null
     * returns false.
     */
    public boolean isCurrentMe(String pId) {
        if (pId != null) {
            if (pId.endsWith(ServerConfig.extSuffix)) {
                return pId.equals(get().getExtId());
            }

            if (pId.equals(get().id) || pId.equals(get().getUserId())) return true;
        }
        return false;
    }

    /**
     * Compares with the shared instance's department. The result is false when p is null, when
     * that department is null, or when p.department is null.
     */
    public boolean isSameDepartment(Person p) {
        return p != null && CurrentUser.get().department != null && CurrentUser.get().department.equals(p.department);
    }

    /**
     * With a non-empty cache, this opens the first account whose public id equals XT-10000
     * (ignoring case) and stops; no match does nothing. Otherwise it hands the load to
     * RequestManager and returns at once: run reads the accounts, and success stores them and
     * opens the match.
     */
    public void openCustService(final Context context) {
        if (pubAccount == null || pubAccount.isEmpty()) {

            // The context is held weakly so the pending request does not keep it alive. If it is
            // gone when run or success executes, nothing is opened.
            final WeakReference<Context> contextReference = new WeakReference<Context>(context);
            RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                        // Carries the list from run to success; it stays null if the context was
                        // already gone in run.
                        private List<GroupInfo> pubs;

                        @Override
                        public void run(Object data) throws AbsException {
                            if (contextReference != null && contextReference.get() != null) {
                                pubs = CurrentUser.getPublicAccounts(contextReference.get());
                            }
                        }

                        @Override
                        public void fail(Object data, AbsException exception) {
                        }

                        @Override
                        public void success(Object data) {
                            // Stores the result on this receiver, null included; getPublicAccounts
                            // has already cached the same list on the shared instance.
                            CurrentUser.this.pubAccount = pubs;
                            if (CurrentUser.this.pubAccount == null || CurrentUser.this.pubAccount.isEmpty()) {
                                return;
                            }
                            for (GroupInfo info : CurrentUser.this.pubAccount) {
                                if (info.getPublicId().equalsIgnoreCase("XT-10000")) {
                                    if (contextReference == null || contextReference.get() == null) return;
                                    CurrentUser.informationFeedBack(contextReference.get(), info);
                                    break;
                                }
                            }
                        }
                    }
            );

            return;
        }

        for (GroupInfo e : pubAccount) {
            if (e.getPublicId().equalsIgnoreCase("XT-10000")) {
                informationFeedBack(context, e);
                break;
            }
        }
    }

    /**
     * Same flow as openCustService(Context), but it forwards the draft through the three-argument
     * informationFeedBack.
     */
    public void openCustService(final Context context, final String draft) {
        if (pubAccount == null || pubAccount.isEmpty()) {

            final WeakReference<Context> contextReference = new WeakReference<Context>(context);
            RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                        private List<GroupInfo> pubs;

                        @Override
                        public void run(Object data) throws AbsException {
                            if (contextReference != null && contextReference.get() != null) {
                                pubs = CurrentUser.getPublicAccounts(contextReference.get());
                            }
                        }

                        @Override
                        public void fail(Object data, AbsException exception) {
                        }

                        @Override
                        public void success(Object data) {
                            CurrentUser.this.pubAccount = pubs;
                            if (CurrentUser.this.pubAccount == null || CurrentUser.this.pubAccount.isEmpty()) {
                                return;
                            }
                            for (GroupInfo info : CurrentUser.this.pubAccount) {
                                if (info.getPublicId().equalsIgnoreCase("XT-10000")) {
                                    if (contextReference != null && contextReference.get() != null) {
                                        CurrentUser.informationFeedBack(contextReference.get(), info, draft);
                                    }
                                    break;
                                }
                            }
                        }
                    }
            );

            return;
        }

        for (GroupInfo e : pubAccount) {
            if (e.getPublicId().equalsIgnoreCase("XT-10000")) {
                informationFeedBack(context, e, draft);
                break;
            }
        }
    }

    /**
     * Unlike put, this also writes a null birthday to prefs.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
        AppPrefs.getInstance().putString("xt_me_birthday", birthday);
    }

    public void setCurrentCompanyName(String company) {
        AppPrefs.getInstance().putString("open_companyname", company);
        open_companyName = company;
    }

    public void setDepartment(String department) {
        this.department = department;
        AppPrefs.getInstance().putString("xt_me_department", department);
    }

    /**
     * Updates only the shared instance's orgId, not the receiver or prefs, and ignores empty
     * values; putOpenInfo is what persists it.
     */
    public void setOrgId(String orgId) {
        if (StringUtils2.isNotEmpty(orgId)) {
            ref.orgId = orgId;
        }
    }

    @Deprecated
    public void setWorkStatus(String workStatus) {
        // The field and the CurrentWorkStatus key are written together, so a later load from prefs
        // in get returns the same value.
        this.workStatus = workStatus;
        AppPrefs.getInstance().putString("CurrentWorkStatus", workStatus);
    }

    /**
     * Same field-and-pref pairing, for the CurrentWorkStatusJson key that get reads.
     */
    public void setWorkStatusJson(String workStatusJson) {
        this.workStatusJson = workStatusJson;
        AppPrefs.getInstance().putString("CurrentWorkStatusJson", workStatusJson);
    }
}

/*
 * Holds one light app's data and builds it from three sources: a server JSON object through parse,
 * a database row through fromCursorIndex, or Gson-serialized text through fromJson and fromCursor.
 * parse and the tag and info-URL setters turn JSON array text into String arrays. parse also makes
 * the app id follow pid and fills the image id and url inherited from ImageUtils.ImageItem. Two
 * instances count as equal when both carry an app id and those ids match.
 */
package com.dornemex.eas.eclite.model;

import android.database.Cursor;

import com.google.gson.Gson;
import com.dornemex.eas.eclite.message.openserver.xtapp.data.HybridInfo;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.galvonex.request.IProguardKeeper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轻应用模型
 */
public class PortalModel extends ImageUtils.ImageItem implements IProguardKeeper {
    private static final long serialVersionUID = 1L;

    public static final int AUTHED_YZJ = 0 ;
    //官方认证
    public static final int AUTHED_OFFICIAL = 1;

    public static final String APP_SAOYISAO_ID = "800001"; //"扫一扫"应用
    public static final String APP_QIANDAO_ID = "900001";  //签到应用
    public static final String APP_RENWU_ID = "900002";    //任务应用
    public static final String APP_WODEWENJIAN_ID = "900003"; //我的文件
    public static final String APP_BULUO_ID = "103";  //部落应用

    public String orderUrl;//购买链接
    public int orderState;//购买状态
    public int remainDay;// 距离过期剩余天数
    public int isPersonal = 0; //是否PA 轻应用 0 不是 1是
    public int isOrder;
    public String FProfile;
    private String appId;
    private String appName;
    private String appNote;
    private String appLogo;
    private String appDldURL;//apk下载地址
    private String appClientSchema;
    private String appClientVersion;
    private String versionUpdateTime;
    private String webURL;
    private String detailURL;
    private String expUrl;
    private int appActionMode;
    private int appClientId;
    private String pid;
    private int appType;
    private String packageName;
    private boolean appAuth;
    private boolean appGoumai;
    /**
     * parse always sets this to 0; fromCursorIndex restores whatever the portalType column holds.
     */
    private Integer portalType; //0:应用市场
    private Integer appStatus;   //应用状态
    /**
     * Neither parse nor fromCursorIndex fills this or sharePublicStatuses; they change only
     * through their setters.
     */
    private long shareUnreadCount;
    private long sharePublicStatuses;
    private boolean deleted; //是否已删除

    /**
     * Only fromCursorIndex sets this, from the reqStatus column; parse leaves it at 0.
     */
    public int reqStatus = 0; //请求状态
    private String tagsStr;
    /**
     * Filled either directly by parse or derived from tagsStr by setTagsStr when still null.
     */
    private String[] tags;
    private boolean isNewApp = false; //是否最新的应用
    /**
     * No parser touches this, so it stays 2 unless setAddSourceType is called.
     */
    private int addSourceType = 2;//添加应用来源,默认为2
    public int FIsFree;//是否免费
    public boolean fIsBout;
    public int isExpired = 0; // 是否过期

    public String infoUrlJson;
    /**
     * Derived from infoUrlJson by setInfoUrlJson; infoCaseUrls below is derived from
     * infoCaseUrlJson the same way.
     */
    public String[] infoUrls;

    public String infoCaseUrlJson;
    public String[] infoCaseUrls;
    public int seq;

    public String domainName;
    public int authType; //认证类型

    public boolean accessControl = false; //应用是否可以访问
    public String accessControlIndexUrl; //应用受控访问跳转Url

    public int gseq;

    /**
     * parse also falls back to -1 when the key is absent, so an unknown state stays distinct from
     * 0 and 1.
     */
    public int canOpen = -1; //表示能否打开，0表示不能， 1表示能, 默认 -1
    public boolean hasNotice = false; //是否发布公告

    public String tagName;
    public int tagId = 0;
    public int cseq = 0;
    public boolean isNew = false;

    public int openStatus = 0;//0否 1是
    public boolean isOpen;
    public boolean isEnableHybrid = false;
    public HybridInfo hybridInfo = null;

    /**
     * Reads every field with the opt getters, so missing keys yield 0, false, an empty string or
     * null instead of throwing.
     */
    public static PortalModel parse(JSONObject data) throws Exception {
        PortalModel item = new PortalModel();
        item.setAppType(data.optInt("appType"));
        item.setAppName(data.optString("appName"));                  //应用名称
        item.setAppId(data.optString("appId"));                    //应用id
        item.setAppClientId(data.optInt("appClientId"));           //客户端Id
        // The server key appDesc is stored as appNote, and downloadURL below as appDldURL.
        item.setAppNote(data.optString("appDesc"));               //应用描述
        item.setAppLogo(data.optString("appLogo"));                //应用图标
        item.setAppDldURL(data.optString("downloadURL"));     //apk下载地址
        item.setAppClientSchema(data.optString("appClientSchema")); //Schema
        item.setAppClientVersion(data.optString("appClientVersion"));//客户端版本
        item.setVersionUpdateTime(data.optString("versionUpdateTime"));
        item.setWebURL(data.optString("webURL"));             //应用服务的WebURL
        item.setPid(data.optString("pid"));
        item.setAppActionMode(data.optInt("appActionMode")); //打开方式
        item.setPackageName(data.optString("packageName")); //包名
        item.setDeleted(data.optBoolean("deleted"));
        item.setDetailURL(data.optString("detailURL")); //详情页地址
        item.setExpUrl(data.optString("expUrl")); //体验地址
        // A non-empty pid overrides the id, e.g. appId "A" with pid "B" ends with appId "B".
        if(!StringUtils2.isEmpty(item.getPid()))
            item.setAppId(item.getPid());

        // Tags are set before tagsStr so that setTagsStr sees a non-null array and does not parse
        // the same text again. Each element goes through toString, so a numeric tag 5 becomes "5".
        if (data.optJSONArray("tags") != null) {
            JSONArray array = data.optJSONArray("tags");
            String[] tags = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                tags[i] = array.get(i).toString();
            }
            item.setTags(tags);
            item.setTagsStr(array.toString());
        }

        item.setPortalType(0);
        item.FIsFree = data.optInt("fisFree");
        // Only the exact value 1 makes this true; 0, 2 or a missing key give false.
        item.fIsBout = 1 == data.optInt("fIsBout");
        item.isOrder = data.optInt("isOrder");
        item.isExpired = data.optInt("expired");

        // The array is kept as JSON text. setInfoUrlJson then splits it into infoUrls, because on
        // a new item that array is still null.
        JSONArray infoUrlJson = data.optJSONArray("infoUrl");
        item.setInfoUrlJson(infoUrlJson != null ? infoUrlJson.toString() : null);

        JSONArray infoCaseUrlJson = data.optJSONArray("infoCaseUrl");
        item.setInfoCaseUrlJson(infoCaseUrlJson != null ? infoCaseUrlJson.toString() : null);
        item.seq = data.optInt("seq");
        item.domainName = data.optString("domainName");
        item.authType = data.optInt("authType");

        //accessControl 字段，表示能否访问，默认false, 0表示不能， 1表示能
        item.accessControl = data.optInt("accessControl", 0) == 1;
        //accessControlIndexUrl 字段，表示访问跳转URL
        item.accessControlIndexUrl = data.optString("accessControlIndexUrl", "");

        item.gseq = data.optInt("gseq");
        item.tagName = data.optString("tagName");
        item.tagId = data.optInt("tagId");

        item.FProfile = data.optString("FProfile");
        // Absent key keeps -1 rather than the 0 default of optInt.
        item.canOpen = data.optInt("canOpen", -1);

        item.hasNotice = data.optBoolean("hasNotice");

        //购买
        item.orderUrl = data.optString("orderUrl");
        item.orderState = data.optInt("orderState");
        item.remainDay = data.optInt("remainDay");
        item.isPersonal = data.optInt("isPersonal");
        item.isNew = data.optBoolean("isNew", false);
        item.cseq = data.optInt("cseq");
        item.openStatus = data.optInt("openStatus");
        item.isEnableHybrid = data.optBoolean("isEnableHybrid", false);
        // hybridInfo is decoded from the nested object's text with the shared Gson. It stays null
        // when the key is missing or not an object.
        item.hybridInfo = data.optJSONObject("hybridInfo") != null ? ConfigUtils.getGson().fromJson(data.optJSONObject("hybridInfo").toString(), HybridInfo.class)
                : null;
        // Runs last because it needs appDldURL and appLogo already set.
        makeAsynImageSupport(item);
        return item;
    }

    /**
     * Rebuilds the whole model from the row's json column alone. Properties missing from that text
     * keep the field initializers, e.g. canOpen -1.
     */
    public static PortalModel fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        Gson gson = new Gson();
        return gson.fromJson(json, PortalModel.class);
    }

    /**
     * Copies named columns one by one. If any read throws, for instance a missing column whose
     * index is -1, the remaining fields keep their defaults and the partly filled item is still
     * returned.
     */
    public static PortalModel fromCursorIndex(Cursor cursor) {
        PortalModel item = new PortalModel();
        try {
            item.setAppId(cursor.getString(cursor.getColumnIndex("appId")));
            item.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
            item.setAppLogo(cursor.getString(cursor.getColumnIndex("appLogo")));
            item.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
            item.setAppDldURL(cursor.getString(cursor.getColumnIndex("appDldURL")));
            item.setWebURL(cursor.getString(cursor.getColumnIndex("webURL")));
            item.setAppNote(cursor.getString(cursor.getColumnIndex("appNote")));
            item.setAppClientVersion(cursor.getString(cursor.getColumnIndex("appClientVersion")));
            item.setAppType(cursor.getInt(cursor.getColumnIndex("appType")));
            item.setVersionUpdateTime(cursor.getString(cursor.getColumnIndex("versionUpdateTime")));
            item.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
            item.setAppActionMode(cursor.getInt(cursor.getColumnIndex("appActionMode")));
            item.setPortalType(cursor.getInt(cursor.getColumnIndex("portalType")));
            item.setPid(cursor.getString(cursor.getColumnIndex("pid")));
            item.setDetailURL(cursor.getString(cursor.getColumnIndex("detailURL")));
            item.setExpUrl(cursor.getString(cursor.getColumnIndex("expUrl")));
            item.reqStatus = cursor.getInt(cursor.getColumnIndex("reqStatus"));
            item.setTagsStr(cursor.getString(cursor.getColumnIndex("tagsStr")));
            item.FIsFree = cursor.getInt(cursor.getColumnIndex("fIsFree"));
            item.isOrder = cursor.getInt(cursor.getColumnIndex("isOrder"));
            item.isExpired = cursor.getInt(cursor.getColumnIndex("isexpired"));
            // Column infoUrlStr feeds setInfoUrlJson, which also splits it into infoUrls. The case
            // URLs are not read from the row.
            item.setInfoUrlJson(cursor.getString(cursor.getColumnIndex("infoUrlStr")));
            item.isOpen = 1 == cursor.getInt(cursor.getColumnIndex("isOpen"));
            item.fIsBout = 1 == cursor.getInt(cursor.getColumnIndex("fIsBout"));
            // The isAuth column is stored as authType.
            item.authType = cursor.getInt(cursor.getColumnIndex("isAuth"));
            item.domainName = cursor.getString(cursor.getColumnIndex("domainName"));
            item.accessControl = 1 == cursor.getInt(cursor.getColumnIndex("accessControl"));
            item.accessControlIndexUrl = cursor.getString(cursor.getColumnIndex("accessControlIndexUrl"));
            item.canOpen = cursor.getInt(cursor.getColumnIndex("canOpen"));

            item.orderUrl = cursor.getString(cursor.getColumnIndex("orderUrl"));
            item.orderState = cursor.getInt(cursor.getColumnIndex("orderState"));
            item.remainDay = cursor.getInt(cursor.getColumnIndex("remainDay"));
            item.isPersonal = cursor.getInt(cursor.getColumnIndex("isPersonal"));
            item.openStatus = cursor.getInt(cursor.getColumnIndex("openStatus"));
            item.FProfile = cursor.getString(cursor.getColumnIndex("FProfile"));
            // 获取hybridInfo
            String json = cursor.getString(cursor.getColumnIndex("json"));
            // If the json column is null, Gson returns null and the next line throws into the
            // catch, leaving both hybrid fields at their defaults.
            PortalModel portalModel = ConfigUtils.getGson().fromJson(json, PortalModel.class);
            item.isEnableHybrid = portalModel.isEnableHybrid;
            item.hybridInfo = portalModel.hybridInfo;
        } catch (Exception err) {
            err.printStackTrace();
        }
        return item;
    }


    /**
     * Reads only the id column of the current row.
     */
    public static String fromIdCursor(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("id"));
    }

    /**
     * Uses a fresh Gson with default settings, unlike parse, which uses the shared one from
     * ConfigUtils.
     */
    public static PortalModel fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, PortalModel.class);
    }

    /**
     * Image support is set only when a download URL exists. imageID becomes the MD5 of that URL
     * and imageUrl the logo, so two apps with the same download URL share an image id. Without a
     * URL, the inherited image fields are left untouched.
     */
    public static void makeAsynImageSupport(PortalModel portal) {
        if (!StringUtils2.isEmpty(portal.getAppDldURL())) {
            portal.imageID = Md5Util.md5(portal.getAppDldURL());
            portal.imageUrl = portal.getAppLogo();
        }
    }

    /**
     * Two models with the same appId, e.g. "X", are equal even if every other field differs. If
     * either id is null, or o is not a PortalModel, the inherited equals decides.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PortalModel) {
            PortalModel p = (PortalModel) o;
            if (null != appId && null != p.getAppId())
                return appId.equals(p.getAppId());
            else
                return super.equals(o);
        }
        return super.equals(o);
    }

    public String getAppClientVersion() {
        return appClientVersion;
    }

    public void setAppClientVersion(String appClientVersion) {
        this.appClientVersion = appClientVersion;
    }

    public String getAppClientSchema() {
        return appClientSchema;
    }

    public void setAppClientSchema(String appClientSchema) {
        this.appClientSchema = appClientSchema;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppNote() {
        return appNote;
    }

    public void setAppNote(String appNote) {
        this.appNote = appNote;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getAppDldURL() {
        return appDldURL;
    }

    public void setAppDldURL(String appDldURL) {
        this.appDldURL = appDldURL;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String WebURL) {
        this.webURL = WebURL;
    }

    public String getVersionUpdateTime() {
        return versionUpdateTime;
    }

    public void setVersionUpdateTime(String versionUpdateTime) {
        this.versionUpdateTime = versionUpdateTime;
    }

    public int getAppActionMode() {
        return appActionMode;
    }

    public void setAppActionMode(int appActionMode) {
        this.appActionMode = appActionMode;
    }

    public int getAppClientId() {
        return appClientId;
    }

    public void setAppClientId(int appClientId) {
        this.appClientId = appClientId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Integer getPortalType() {
        return portalType;
    }

    public void setPortalType(Integer portalType) {
        this.portalType = portalType;
    }

    public Integer getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(Integer appStatus) {
        this.appStatus = appStatus;
    }

    public boolean isAppAuth() {
        return appAuth;
    }

    public void setAppAuth(boolean appAuth) {
        this.appAuth = appAuth;
    }

    public boolean isAppGoumai() {
        return appGoumai;
    }

    public void setAppGoumai(boolean appGoumai) {
        this.appGoumai = appGoumai;
    }

    public long getShareUnreadCount() {
        return shareUnreadCount;
    }

    public void setShareUnreadCount(long shareUnreadCount) {
        this.shareUnreadCount = shareUnreadCount;
    }

    public long getSharePublicStatuses() {
        return sharePublicStatuses;
    }

    public void setSharePublicStatuses(long sharePublicStatuses) {
        this.sharePublicStatuses = sharePublicStatuses;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getTagsStr() {
        return tagsStr;
    }

    /**
     * The text is always stored, but tags is derived only when it is still null. For example
     * '["a","b"]' gives {"a","b"}. Text that is not a JSON array is ignored silently, leaving tags
     * null.
     */
    public void setTagsStr(String tagsStr) {
        this.tagsStr = tagsStr;
        if (null == this.tags && null != tagsStr) {
            JSONArray array = null;
            try {
                array = new JSONArray(tagsStr);
                String[] tags = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    tags[i] = array.get(i).toString();
                }
                setTags(tags);
            } catch (Exception localException) {
            }
        }
    }

    public boolean isNewApp() {
        return this.isNewApp;
    }

    /**
     * Sets the flag read by isNewApp; no parser changes it, so it stays false by default.
     */
    public void setIsNewApp(boolean paramBoolean) {
        this.isNewApp = paramBoolean;
    }

    public int getAddSourceType() {
        return addSourceType;
    }

    public void setAddSourceType(int addSourceType) {
        this.addSourceType = addSourceType;
    }

    public String getExpUrl() {
        return expUrl;
    }

    public void setExpUrl(String expUrl) {
        this.expUrl = expUrl;
    }

    public String getDetailURL() {
        return detailURL;
    }

    public void setDetailURL(String detailURL) {
        this.detailURL = detailURL;
    }

    /**
     * Reads the field declared at the end of the class; neither parser fills it.
     */
    public String getDefaultDrawableId() {
        return this.defaultDrawableId;
    }

    public void setDefaultDrawableId(String drawableId) {
        this.defaultDrawableId = drawableId;
    }

    /**
     * The JSON text is always stored, but infoUrls is built only while it is null and the text is
     * non-empty. A later call with new text therefore does not refresh an existing array. If the
     * JSONArray constructor rejects the text, infoUrls stays null.
     */
    public void setInfoUrlJson(String infoUrlJson) {
        this.infoUrlJson = infoUrlJson;
        if (null == this.infoUrls && !StringUtils2.isEmpty(this.infoUrlJson)) {
            JSONArray array = null;
            try {
                array = new JSONArray(this.infoUrlJson);
                this.infoUrls = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    this.infoUrls[i] = array.get(i).toString();
                }
            } catch (Exception localException) {
            }
        }
    }

    /**
     * Same rules as setInfoUrlJson, applied to the case URL text and infoCaseUrls.
     */
    public void setInfoCaseUrlJson(String infoCaseUrlJson) {
        this.infoCaseUrlJson = infoCaseUrlJson;
        if (null == this.infoCaseUrls && !StringUtils2.isEmpty(this.infoCaseUrlJson)) {
            JSONArray array = null;
            try {
                array = new JSONArray(this.infoCaseUrlJson);
                this.infoCaseUrls = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    this.infoCaseUrls[i] = array.get(i).toString();
                }
            } catch (Exception localException) {
            }
        }
    }

    /**
     * Backing field for getDefaultDrawableId and setDefaultDrawableId.
     */
    private String defaultDrawableId;

}

/*
 * Holds the descriptive fields of one app entry: name, short and detailed descriptions, icon, web,
 * scheme and install links, version, an auth flag and several ids. It can be built three ways:
 * field by field from an org.json object, as a list from a JSON array, or by Gson from a JSON
 * string or from a cursor's "json" column. The org.json keys match the field names, so the same
 * JSON feeds both routes. Getters and setters then expose the fields.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.emoji.JsonBean;
import com.melvenix.android.exception.WeiboException;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppContent extends JsonBean implements IProguardKeeper, Serializable
{
    private static final long serialVersionUID = 5102886245827733337L;

    private String key;
    private String name;
    private String desc;
    private String detailDesc;
    private String iconUrl;
    private String httpUrl;
    private String schemeUrl;
    private String installUrl;
    private String version;
    private boolean needAuth;
    private String mobileType;
    private String networkId;
    
    private String id;
    private String tenantId;
    
    public AppContent()
    {
        super();
    }

    /**
     * A null json leaves every field at its Java default, so strings are null and needAuth is
     * false. For a present object, optString gives an empty string for an absent key and
     * optBoolean gives false. A parsed instance therefore has no null strings from missing keys.
     */
    public AppContent(JSONObject json) throws WeiboException
    {
        super();
        if (null != json)
        {
            key = json.optString("key");
            name = json.optString("name");
            desc = json.optString("desc");
            detailDesc = json.optString("detailDesc");
            iconUrl = json.optString("iconUrl");
            httpUrl = json.optString("httpUrl");
            schemeUrl = json.optString("schemeUrl");
            installUrl = json.optString("installUrl");
            version = json.optString("version");
            needAuth = json.optBoolean("needAuth");
            mobileType = json.optString("mobileType");
            networkId = json.optString("networkId");
            id = json.optString("id");
            tenantId = json.optString("tenantId");
        }
    }

    /**
     * Builds one AppContent per array slot, so the list size always equals aarry.length(), and
     * aarry must be non-null. optJSONObject returns null for a slot that is not an object, and the
     * constructor turns that into an all-default entry. For example, [{...}, "x", {...}] gives
     * three entries, and the middle one is empty.
     */
    public static ArrayList<AppContent> constructAppContentList(JSONArray aarry) throws WeiboException
    {
        ArrayList<AppContent> list = null;
        int size = aarry.length();
        list = new ArrayList<AppContent>(size);
        JSONObject json = null;
        for (int i = 0; i < size; i++)
        {
            json = aarry.optJSONObject(i);
            list.add(new AppContent(json));
        }
        return list;
    }

    /**
     * Expects a cursor already positioned on a row that has a "json" column. Gson decodes the text
     * directly and does not use the org.json constructor, so keys missing from the stored JSON
     * leave their fields null rather than empty.
     */
    public static AppContent fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        return new Gson().fromJson(json, AppContent.class);
    }

    public static AppContent fromJson(String s) {
        return new Gson().fromJson(s, AppContent.class);
    }

    public String getAppName()
    {
        return name;
    }
    
    public String getDesc()
    {
        return desc;
    }
    
    public String getDetailDesc()
    {
        return detailDesc;
    }
    
    /**
     * 下载地址
     */
    public String getDownloadUrl()
    {
        // The download URL is kept in installUrl, the field filled from the "installUrl" key by
        // both the constructor and Gson.
        return installUrl;
    }
    
    public String getHttpUrl()
    {
        return httpUrl;
    }
    
    /**
     * 图标地址
     */
    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getKey()
    {
        return key;
    }
    
    public String getMobileType()
    {
        return mobileType;
    }
    
    public boolean getNeedAuth()
    {
        return needAuth;
    }
    
    public String getNetworkId()
    {
        return networkId;
    }
    
    public String getSchemeUrl()
    {
        return schemeUrl;
    }
    
    /**
     * 取得租户Id
     * 
     * @return 租户Id
     */
    public String getTenantId() {
        return tenantId;
    }
    
    public String getVersion() {
        return version;
    }
    
    public void setAppName(String appName)
    {
        this.name = appName;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }
    
    public void setDetailDesc(String detailDesc)
    {
        this.detailDesc = detailDesc;
    }
    
    public void setDownloadUrl(String downloadUrl)
    {
        this.installUrl = downloadUrl;
    }
    
    public void setHttpUrl(String httpUrl)
    {
        this.httpUrl = httpUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public void setId(String id){
        this.id = id;
    }

    public void setKey(String key)
    {
        this.key = key;
    }
    
    public void setMobileType(String mobileType)
    {
        this.mobileType = mobileType;
    }
    
    public void setNeedAuth(boolean needAuth)
    {
        this.needAuth = needAuth;
    }
    
    public void setNetworkId(String networkId)
    {
        this.networkId = networkId;
    }
    
    public void setSchemeUrl(String schemeUrl)
    {
        this.schemeUrl = schemeUrl;
    }

    /**
     * 设置租户Id
     * 
     * @param tenantId - 租户Id
     */
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }
}

/*
 * Picks the first entry in a parsed permission guide whose ROM rules all match this device's
 * system properties, and returns that entry's phone name and OS version as a PermissionPhoneBean.
 * Each rule checks one property, either by case-insensitive equality or, when contain_value is
 * set, by case-sensitive substring. The result is null when the bean is null, has no entries, or
 * no entry matches.
 */
package com.galvonex.navigatorlib.permissionguide;

import android.text.TextUtils;

import com.galvonex.navigatorlib.util.SystemPropertyReader;

import java.util.List;

/**
 * Description: 引导页检索类
 */
public class PermissionGuideRetrieval {

    /**
     * True only when key and value are both non-empty and the property, read with "" as default,
     * equals value ignoring case; an unset property never matches.
     */
    private static boolean isRomConfigValid(String key, String value) {
        boolean result = false;
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            String temp = SystemPropertyReader.get(key, "");
            if (!TextUtils.isEmpty(temp) && temp.equalsIgnoreCase(value)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Unlike isRomConfigValid, this substring test is case-sensitive: with property "ABC-12" and
     * containValue "abc" the result is false.
     */
    private static boolean isRomConfigValidByContain(String key, String containValue) {
        boolean result = false;
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(containValue)) {
            String temp = SystemPropertyReader.get(key, "");
            if (!TextUtils.isEmpty(temp) && temp.contains(containValue)) {
                result = true;
            }
        }
        return result;
    }

    public static PermissionPhoneBean retrievalGuideBean(PermissionGuideBean mBean){
        if(mBean != null && mBean.getPermission() != null ){
            List<PermissionGuideBean.PermissionBean> list = mBean.getPermission();
            for (PermissionGuideBean.PermissionBean phoneBean:list){
                List<PermissionGuideBean.PermissionBean.RomConfigBean>  romList = phoneBean.getRom_config();
                // Because isMatch starts true, an entry with an empty rom_config list matches at
                // once.
                boolean isMatch = true;
                //所有rom配置都匹配才算命中；配置了contain_value时优先按包含匹配
                for (PermissionGuideBean.PermissionBean.RomConfigBean config:romList) {
                    String key = config.getKey();
                    String value = config.getValue();
                    String containValue = config.getContain_value();
                    if(!TextUtils.isEmpty(containValue)){
                        isMatch = isMatch & isRomConfigValidByContain(key,containValue);
                    }else{
                        isMatch = isMatch & isRomConfigValid(key,value);
                    }
                    // Stops at the first failed rule, since later rules cannot turn the result
                    // back to true.
                    if(!isMatch){
                        break;
                    }
                }

                // List order sets priority: the earliest fully matching entry is returned and
                // later ones are never checked.
                if(isMatch){
                    PermissionPhoneBean result = new PermissionPhoneBean();
                    result.phoneName = phoneBean.getPhone_name();
                    result.phoneOSVersion = phoneBean.getPhone_os_version();
                    return result;
                }
            }
        }
        return null;
    }

}

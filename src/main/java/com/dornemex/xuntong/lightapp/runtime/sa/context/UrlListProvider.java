package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * URL列表提供者接口
 * 用于获取URL列表
 */
public interface UrlListProvider {
    /**
     * 获取URL列表
     *
     * @return URL字符串数组
     */
    String[] getUrlList();
}

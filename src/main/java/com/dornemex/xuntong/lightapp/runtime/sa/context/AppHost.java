package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * App宿主能力接口
 * 提供App与宿主之间的基本交互能力
 */
public interface AppHost {
    /**
     * 获取应用ID
     *
     * @return 应用ID
     */
    String getAppId();


    void setCloseOnBack(boolean close);

    /**
     * 设置顶部标题
     *
     * @param title 标题文本
     */
    void setTopTitleText(String title);

    /**
     * 设置标题栏可见性
     *
     * @param show 是否显示
     */
    void setTitleBarVisible(boolean show);
}

package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * Web导航接口
 * 提供Web页面导航能力
 */
public interface WebNavigator {
    /**
     * 是否可以前进或后退
     *
     * @param steps 步数，负数表示后退，正数表示前进
     * @return true表示可以导航
     */
    boolean canGoBackOrForward(int steps);

    /**
     * 前进或后退
     *
     * @param steps 步数，负数表示后退，正数表示前进
     */
    void goBackOrForward(int steps);

    /**
     * 清除浏览历史
     */
    void clearHistory();
    
    /**
     * 重新加载
     */
    void reload();
}

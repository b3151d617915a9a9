package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * 登录状态检查接口
 * 用于检查用户的登录状态
 */
public interface LoginStateChecker {
    /**
     * 检查用户是否已登录
     *
     * @return true表示已登录，false表示未登录
     */
    boolean isLoggedIn();
}

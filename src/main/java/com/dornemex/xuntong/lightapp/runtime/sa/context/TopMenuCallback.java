package com.dornemex.xuntong.lightapp.runtime.sa.context;

import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.ShowTopMenu;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.ShowTopMenuData;

import java.util.List;

/**
 * 顶部菜单回调接口
 * 用于处理顶部菜单显示的回调
 */
public interface TopMenuCallback {
    /**
     * 显示顶部菜单
     *
     * @param menuItemList 菜单项列表
     * @param menuCallback 菜单回调
     */
    void showTopMenu(List<ShowTopMenuData.MenuItem> menuItemList, ShowTopMenu.MenuCallback menuCallback);
    
    /**
     * 关闭顶部菜单
     */
    void dismissTopMenu();
}

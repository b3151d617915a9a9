package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.request.IProguardKeeper;

import java.util.List;

/**
 * The menu a page puts on top of its title bar: each item has a name and the callback id the
 * page gets back when the item is picked.
 */
public class ShowTopMenuData implements IProguardKeeper {
    public List<MenuItem> menuList;

    public static class MenuItem implements IProguardKeeper {
        public String name;
        public String callbackId;
    }
}

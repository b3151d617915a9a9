/*
 * Holds one tab's server-paging state: its index, the next page number starting at 1, whether
 * paging has ended, and the items loaded so far. The presenter mutates it directly.
 */
package com.galvonex.ui.extfriend;

import com.galvonex.domain.CustomerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端分页
 */
public class PageState {
    public enum LoadState {
        Idle,
        End
    }

    public int index;
    /**
     * The next page to request. It advances only after a successful load.
     */
    public int page;
    public LoadState loadState;
    public List<CustomerInfo> items;

    public PageState(int index) {
        this.index = index;
        items = new ArrayList<>();
        page = 1;
        loadState = LoadState.Idle;
    }
}

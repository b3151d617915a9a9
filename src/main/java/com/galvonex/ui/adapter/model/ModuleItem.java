package com.galvonex.ui.adapter.model;

/**
 * One row of ModuleListAdapter: viewType picks the holder (ViewHolderFactory.ViewTypes) and data
 * is what that holder binds.
 */
public class ModuleItem {
    public int viewType;
    public Object data;
}

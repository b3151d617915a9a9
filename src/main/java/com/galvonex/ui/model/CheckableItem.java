/*
 * Model for a selectable list row; checked holds its state and clickListener receives row clicks.
 */
package com.galvonex.ui.model;

import com.galvonex.ui.adapter.appcenter.OnItemClickListener;

public class CheckableItem<Data> {

    public String name;
    public String label;
    public String count;
    public boolean checked;

    public OnItemClickListener<Data> clickListener;
}

/*
 * Serializable state of one navigation entry: label, icons, selection, hidden flag, original
 * position and an unread count with its display style.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

public class NavItem implements Serializable {
    
    private static final long serialVersionUID = -2892452855011365543L;
    
    /**
     * The three values for unReadType; the default 0 shows the count as a small number.
     */
    public static final int UNREADCOUNT_TYPE_SMALL_NUM = 0;
    public static final int UNREADCOUNT_TYPE_ONLY_ICON = 1;
    public static final int UNREADCOUNT_TYPE_BIG_NUM = 2;
    
    public boolean itemSelected ;
    
    public int itemStrRid;
    public String itemStr;
    public int iconNormalRid;
    public int iconDownRid;
    public int unReadType = 0;
    public int orgPosition;
    public boolean itemHided = false;
    public long unReadCount;
}

package com.dornemex.eas.eclite.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the app centre: the apps shown together, and the list type they were wrapped from.
 */
public class PortalGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    public int type_from;

    public List<PortalModel> apps = new ArrayList<PortalModel>();
}

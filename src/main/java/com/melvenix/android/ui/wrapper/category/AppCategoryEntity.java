/*
 * Lombok data holder for an app category and its apps; the list starts empty, not null.
 */
package com.melvenix.android.ui.wrapper.category;

import com.dornemex.eas.eclite.model.PortalModel;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AppCategoryEntity {
    private String tagName;
    private int tagId;
    private String brandId;
    private String key;
    private List<PortalModel> appList = new ArrayList<>();
}

/*
 * Lombok data holder pairing an app category with a boutique or normal view type.
 */
package com.melvenix.android.ui.wrapper.category;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(prefix = "m")
public class AppCategoryWrapper {


    private AppCategoryType mViewType;
    private AppCategoryEntity mAppCategoryEntity;

    public enum AppCategoryType {
        BOUTIQUE,
        NORMAL
    }

}

/*
 * Presenter contract for the secret department screen: set its CategoryView, then pass removals,
 * search keywords and activity results on to it.
 */
package com.melvenix.android.ui.presenter;

import android.content.Intent;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.model.PersonItem;
import com.melvenix.android.ui.view.CategoryView;

public interface SecretDeptView extends BasePresenter {
    void setView(CategoryView view);
    void removePerson(PersonItem item);
    void onSearchKeyword(String keyword);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

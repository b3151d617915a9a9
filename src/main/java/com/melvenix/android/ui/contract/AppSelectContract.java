/*
 * Groups the two interfaces for an app selection screen: the presenter loads data, adds or removes
 * apps by id, and finishes with confirm or cancel.
 */
package com.melvenix.android.ui.contract;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.base.Callback;

public class AppSelectContract {

    public interface ContractView extends BasePresenter {
    }

    public interface ContractPresenter extends Callback<ContractView> {
        void loadData();
        void addApp(String appId);
        void removeApp(String appId);

        void onConfirm();
        void onCancel();
    }
}

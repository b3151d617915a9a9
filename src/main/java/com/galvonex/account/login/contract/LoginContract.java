/*
 * Groups the interfaces for a country-code screen: the view receives two lists of CodeNameItem
 * entries, recent and all, while its presenter adds nothing to BasePresenter.
 */
package com.galvonex.account.login.contract;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.base.Callback;
import com.dornemex.eas.eclite.model.CodeNameItem;

import java.util.List;

public class LoginContract {

    public interface CountryCodePresenterContract extends BasePresenter {


    }

    public interface CountryCodeView extends Callback<BasePresenter> {

        void showRecentAccounts(List<CodeNameItem> items);

        void showAllAccounts(List<CodeNameItem> items);
    }
}

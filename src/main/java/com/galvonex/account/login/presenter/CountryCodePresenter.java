/*
 * Loads the country-code list from a string-array resource on a TaskManager background task and
 * keeps it in countryList. That list then serves filtering, letter-index lookup and selection for
 * a country picker view. loadCountryCodes must succeed before filterCountries or
 * getPositionForLetter can do anything useful, because both read countryList. Each load or filter
 * overwrites requestId, so onDestroy cancels only the task started last. selectCountry hands the
 * chosen item back to the calling activity as its result and closes it.
 */
package com.galvonex.account.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.model.CodeNameItem;
import com.galvonex.account.login.contract.LoginContract;

import java.util.ArrayList;
import java.util.List;

public class CountryCodePresenter implements LoginContract.CountryCodePresenterContract {
    private LoginContract.CountryCodeView view;

    private List<CodeNameItem> countryList;

    private int requestId;

    @Override
    public void start() {

    }

    /**
     * A null selection is ignored and the picker stays open; otherwise the item goes back under
     * the key extra_coutry_codes with RESULT_OK.
     */
    public void selectCountry(Activity activity, CodeNameItem codeNameItem) {
        if (codeNameItem != null) {
            // 选择了国家码
            Intent intent = new Intent();
            intent.putExtra("extra_coutry_codes", codeNameItem);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    public void setView(LoginContract.CountryCodeView view) {
        this.view = view;
    }

    public void loadCountryCodes(final Context context) {
        requestId = TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
            private List<CodeNameItem> countries;

            @Override
            public void run(Object o) throws AbsException {
                String[] countryStrings = context.getResources().getStringArray(R.array.country_codes);
                if (countryStrings != null && countryStrings.length > 0) {
                    countries = new ArrayList<>(countryStrings.length);
                    for (String country : countryStrings) {
                        // Each entry must split on slashes into exactly three parts: name, code
                        // and first letter. For example "Name / +1 / N" gives name "Name", code
                        // "+1" and firstLetter "N", while an entry with two or four parts is
                        // skipped.
                        String[] parts = country.trim().split("/");
                        if (parts != null && parts.length == 3) {
                            CodeNameItem item = new CodeNameItem();
                            item.name = parts[0].trim();
                            item.code = parts[1].trim();
                            item.firstLetter = parts[2].trim();
                            countries.add(item);
                        }
                    }
                }
            }

            @Override
            public void success(Object o) {
                // If the array was empty, countries stays null, so countryList and the view both
                // receive null.
                countryList = countries;
                view.showRecentAccounts(countries);
            }

            // A failed load leaves countryList as it was, so after a failed first load
            // filterCountries keeps returning early.
            @Override
            public void fail(Object o, AbsException e) {

            }
        });
    }

    public void filterCountries(final String keyWord) {
        if (countryList == null || countryList.isEmpty()) {
            return;
        }
        requestId = TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
            private List<CodeNameItem> countries;

            @Override
            public void run(Object o) throws AbsException {
                if (countryList != null && !countryList.isEmpty()) {
                    countries = new ArrayList<>();
                    for (CodeNameItem item : countryList) {
                        // Matching is a case-sensitive substring test on name or code, so an empty
                        // keyWord keeps every item.
                        if (item != null && (item.name.contains(keyWord) || item.code.contains(keyWord)))
                            countries.add(item);
                    }
                }
            }

            @Override
            public void success(Object o) {
                view.showAllAccounts(countries);
            }

            @Override
            public void fail(Object o, AbsException e) {

            }
        });
    }

    public int getPositionForLetter(String letter) {
        // Both "#" and an unloaded list map to position 0; a letter that no item has as
        // firstLetter yields -1.
        if ("#".equals(letter) || countryList == null) return 0;
        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).firstLetter.toString().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    public void onDestroy() {
        TaskManager.getInstance().getExecutor().cancelTask(requestId, true);
    }
}

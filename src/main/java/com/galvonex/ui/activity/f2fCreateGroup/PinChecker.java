/*
 * Handles keypad taps and screens the PIN for the group-creation presenter. bindKeyboard installs
 * a click listener that sends each pressed key, except the blank one, to presenter.input.
 * validatePin drops input that is too short, reports a PIN that is on the weak list, and otherwise
 * passes the PIN on through presenter.setPin.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import android.text.TextUtils;
import android.view.View;

public class PinChecker {

    /**
     * PINs that are rejected by exact match: the run 1234, and the ten repeated-digit PINs 0000 to
     * 9999.
     */
    private String[] weakPins = {"1234", "0000", "1111", "2222", "3333", "4444", "5555",
            "6666", "7777", "8888", "9999"};
    CreateGroupContract.CreateGroupPresenter presenter;

    public PinChecker(CreateGroupContract.CreateGroupPresenter presenter) {
        this.presenter = presenter;
    }

    public void bindKeyboard(KeyboardAdapter adapter) {
        adapter.setKeyListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the raw key string set by KeyboardAdapter. A view with no tag would
                // make the string switch throw NullPointerException. Only "empty" returns early,
                // so "delete" and the digits all reach input().
                String character = (String) v.getTag();
                switch (character) {
                    case "delete":
                        break;
                    case "empty":
                        return;
                    default:
                        break;
                }
                presenter.input(character);
            }
        });
    }

    /**
     * Example: "12" returns with nothing reported, "1111" calls showWeakPin, and "4829" calls
     * setPin. A PIN longer than four characters is only rejected if it equals a weak entry, so
     * "11111" is accepted.
     */
    public void validatePin(String pin) {
        boolean isInvalidate = false;
        if (TextUtils.isEmpty(pin) || pin.length() < 4) {
            return;
        }
        for (int i = 0; i < weakPins.length; i++) {
            if (TextUtils.equals(pin, weakPins[i])) {
                isInvalidate = true;
                break;
            }
        }
        if (isInvalidate) {
            presenter.showWeakPin();
            return;
        }
        presenter.setPin(pin);
    }
}

/*
 * Connects the group-creation view to two helpers: a PinChecker for keypad input and PIN strength,
 * and an F2FCreatePresenter model that takes the location and the submitted code. Most calls are
 * forwarded directly to the view. Keypad taps travel from the checker through input() to the view.
 * A PIN passed to validatePin reaches the model through setPin, but only if the checker accepts
 * it. The constructor starts a location request at once, so the view must already be usable as an
 * Android Context when it is passed in.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.LocationResultHandler;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationError;
import com.galvonex.location.LocationHelper;

import java.util.List;

public class CreateGroupPresenterImpl implements CreateGroupContract.CreateGroupPresenter {

    private CreateGroupContract.CreateGroupView view;
    private F2FCreatePresenter model;

    private PinChecker pinChecker;

    /**
     * Both helpers receive this object before start() runs, so their callbacks can be reached as
     * soon as the location request is made.
     */
    public CreateGroupPresenterImpl(CreateGroupContract.CreateGroupView view) {
        this.view = view;
        this.model = new F2FCreatePresenter(this);

        this.pinChecker = new PinChecker(this);
        start();
    }

    @Override
    public void showResult(boolean success, String text) {
        view.showResult(success, text);
    }

    @Override
    public void showProgress() {
        view.showProgress();
    }

    @Override
    public void showGroup(ChatGroup group, boolean isCreator) {
        view.showGroup(group, isCreator);
    }

    @Override
    public void bindKeyboard(KeyboardAdapter keyboardAdapter) {
        pinChecker.bindKeyboard(keyboardAdapter);
    }

    @Override
    public void refreshLocation() {
        // Calls the model's enterGroup rather than requesting a new location fix.
        model.enterGroup();
    }

    @Override
    public void showWeakPin() {
        view.showWeakPin();
    }

    @Override
    public void showPinMismatch() {
        view.showPinMismatch();
    }

    @Override
    public void resetInput() {
        view.resetInput();
    }

    @Override
    public void createGroup() {
        // Ends the model's session before the create dialog is shown.
        this.model.cancelSession();
        showCreateDialog();
    }

    @Override
    public void loadMembers() {
        model.cancelScheduledCheck();
    }

    @Override
    public void requestLocation() {
        // Casts the view to Context. A view that is not a Context throws ClassCastException here,
        // and this happens while the constructor is still running.
        LocationHelper.getInstance((Context) view).
                requestLocation(new LocationResultHandler() {
                    @Override
                    protected void onLocationReceived(@NonNull LocationClient client, @NonNull KDLocation kdLoc) {
                        // A received fix only updates the model's coordinates and shows nothing. A
                        // failure passes the LocationError to the view, which decides how to
                        // present it.
                        model.setLatitude(kdLoc.getLatitude());
                        model.setLongitude(kdLoc.getLongitude());
                    }

                    @Override
                    public void onLocationFailed(@NonNull LocationClient client, int errCode, @NonNull LocationError error, @Nullable String errMsg) {
                        view.showLocation(error);
                    }
                });
    }

    public void showCreateDialog() {
        view.showCreateDialog();
    }

    @Override
    public void showToast(String msgStr) {
        view.showToast(msgStr);
    }

    @Override
    public void showMembers(List<Person> members) {
        view.showMembers(members);
    }

    @Override
    public void input(String character) {
        view.input(character);
    }

    @Override
    public void start() {
        // Starting the presenter only requests a location; the members and the title are pushed
        // later by the model through the show methods.
        requestLocation();
    }

    @Override
    public void showTitle(String title) {
        view.showTitle(title);
    }

    @Override
    public void setPin(String code) {
        // This is reached from PinChecker.validatePin only after the PIN has passed the length and
        // weak-PIN checks.
        model.submitCode(code);
    }

    @Override
    public void validatePin(String pin) {
        pinChecker.validatePin(pin);
    }
}

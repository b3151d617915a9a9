/*
 * Loads app data for an app detail screen and either navigates or reports to a caller.
 * fetchAppDetail runs a TaskManager task that asks the server which service the app uses. For
 * service 1 it finds the account's Person locally or over the network and stores it. On success it
 * hands the person and response to a callback or, without one, opens customer service, a group or
 * the account's profile. loadPortal and checkOpenStatus send asynchronous requests whose results
 * go to the view from setView, which must be set before they answer.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.message.PublicAccountInfoRequest;
import com.dornemex.eas.eclite.message.PersonDetailResponse;
import com.dornemex.eas.eclite.message.openserver.CsPubByAppIdRequest;
import com.dornemex.eas.eclite.message.openserver.SerPubResponse;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.galvonex.lightapp.AppStatusRequest;
import com.galvonex.lightapp.LightInfoRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.utils.Logger;

public class AppDetailPresenter implements AppDetailContract.AppDetailPresenterContract {

    /**
     * Receives the loadPortal and checkOpenStatus results; set through setView.
     */
    private AppDetailContract.AppDetailViewContract view;
    /**
     * Id returned by TaskManager.request for the last loadAppDetail call.
     */
    private int requestId;

    @Override
    public void start() {

    }

    /**
     * Empty type and no callback, so a successful load navigates straight away from the given
     * activity.
     */
    public void loadAppDetail(final Activity activity, String appId) {
        requestId = fetchAppDetail(activity, appId, "", null);
    }

    /**
     * Returns the TaskManager request id. Failures are only logged, so the callback is not told
     * about them. On success, person is null when useService is not 1, when the server ids are
     * blank or when no profile could be found.
     */
    public static int fetchAppDetail(final Activity activity, final String appId, final String type, final AppDetailCallback callback) {
        return TaskManager.request(appId, new TaskManager.TaskCallback<String>() {

            // State written by run and read by success; each fetchAppDetail call builds its own
            // task object, so separate calls do not share it.
            SerPubResponse response = new SerPubResponse();
            Person person = null;
            String eventData;

            @Override
            public void run(String s) throws AbsException {
                loadDetail(s);
            }

            private void loadDetail(String s) throws  AbsException {
                CsPubByAppIdRequest request = new CsPubByAppIdRequest();
                request.appId = appId;
                request.type = type;
                // The send fills response in place, and the fields read below come from the server
                // reply.
                NetworkSender.send(request, response);
                if (response.useService == 1) {
                    String serPubId = response.serPubId;
                    eventData = response.eventData;
                    // Both the account id and eventData are required; eventData is later passed as
                    // the profile's source.
                    if (StringUtils2.isBlank(serPubId) || StringUtils2.isBlank(eventData)) {
                        return;
                    }
                    // The local store is tried first and the public-account request only on a
                    // miss. A found person is saved back whether it came from the store or the
                    // network.
                    person = PersonDataHelper.getInstance().getByPersonId(serPubId);
                    if (person == null) {
                        PublicAccountInfoRequest personRequest = new PublicAccountInfoRequest(serPubId);
                        PersonDetailResponse personResponse = new PersonDetailResponse();
                        NetworkSender.send(personRequest, personResponse);
                        if (personResponse.isOk()) {
                            person = personResponse.getPersonDetail();
                        }
                    }
                    if (person != null) {
                        PersonDataHelper.getInstance().saveOne(person);
                    }
                }
            }

            @Override
            public void fail(String s, AbsException ex) {
                logError(s, ex);
            }


            private void logError(String s, com.melvenix.android.network.exception.AbsException ex) {
                Logger.info("AppDetailPresenter", ex.getErrorMessage());
            }

            @Override
            public void success(String s) {
                handleSuccess(s);
            }

            private void handleSuccess(String s) {
                // With a callback, navigation is left entirely to the caller, as
                // AppActionPresenter does with its click listener.
                if (callback != null) {
                    callback.onDetailLoaded(person, response);
                } else {
                    if (person == null) {
                        CurrentUser.get().openCustService(activity);
                        return;
                    }
                    // A subscribe flag of 1 (not followed yet) makes unsubscribeApp follow the
                    // account before the person is opened.
                    if (person.subscribe == 1) {
                        PortalActions.unsubscribeApp(activity, person);
                    }
                    if (person.manager == 1) {
                        IntentHelper.createGroupAndOpen(activity, person.name, person.id);
                    } else {
                        IntentHelper.openUserInfoWithSource(activity, person, eventData);
                    }
                }
            }
        });
    }

    public void loadPortal(final Activity activity, String appId) {
        // Error and success both reach applyPortal, so the view is told even on failure, with
        // null.
        LightInfoRequest request = new LightInfoRequest(appId, new NetworkResponse2.RequestCallback<PortalModel>() {
            @Override
            protected void onError(NetworkException c1) {
                applyPortal(null);
            }

            @Override
            protected void onSuccess(PortalModel portalModel) {
                handleLoaded(portalModel);
            }

            private void handleLoaded(PortalModel portal) {
                applyPortal(portal);
            }

            private void applyPortal(PortalModel portal) {
                view.onPortalLoaded(portal);
                if (portal != null) {
                    // Only a loaded portal is written to the local PortalModelDao, and only after
                    // the view has been updated.
                    new PortalModelDao("").updateItem(portal);
                }
            }
        });
        RequestManager.getInstance().executeAsync(request);
    }


    public void checkOpenStatus(Activity activity, String appId) {
        AppStatusRequest request = new AppStatusRequest(appId, new NetworkResponse2.RequestCallback<AppStatusRequest.AppStatus>() {

            // On error the toast shows the message, and the view is still told the app is open,
            // with no auth data.
            @Override
            protected void onError(NetworkException c1) {
                ToastUtils.showShortToast(MelvenixApplication.getContext(), c1.getErrorMessage());
                updateOpenState(true, null);
            }

            @Override
            protected void onSuccess(AppStatusRequest.AppStatus appStatus) {
                handleStatus(appStatus);
            }

            private void handleStatus(AppStatusRequest.AppStatus status) {
                updateOpenState(status.isOpen(), status.getAuthDatas());
            }

            private void updateOpenState(boolean isOpen, String[] authDatas) {
                view.onIdsLoaded(isOpen, authDatas);
            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    public void setView(AppDetailContract.AppDetailViewContract view) {
        this.view  = view;
    }
    public interface AppDetailCallback {

        void onDetailLoaded(Person person, SerPubResponse response);
    }
}

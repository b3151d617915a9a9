/*
 * Process-wide singleton that times one user flow after a jump and reports it. start opens a
 * session with the result id and start time, the first mark call fixes its type, and the matching
 * report method sends a data-collect request with the elapsed duration. Reports made with no
 * active session or for a different type do nothing. App and user-info reports end the session.
 */
package com.galvonex.assistant;

import android.text.TextUtils;

import com.galvonex.assistant.request.DataCollectRequest;
import com.galvonex.assistant.model.ClearCancelAction;
import com.galvonex.assistant.model.ContactAction;
import com.galvonex.assistant.model.NavigationAction;
import com.galvonex.networksdk.transport.RequestManager;

public class StatisticsTracker {

    private String id;
    private long startTime;
    private String type;

    private ContactAction userInfoData;

    private boolean active;
    private static StatisticsTracker instance;

    public static StatisticsTracker getInstance() {
        if (instance == null) {
            instance = new StatisticsTracker();
        }
        return instance;
    }

    /**
     * The flag chooses between cancel and clean on the record; unlike the app and user-info
     * reports, this one leaves the session active.
     */
    private void reportSearch(boolean cancel) {
        if (!active || !TextUtils.equals(type, "search")) {
            return;
        }
        ClearCancelAction data = new ClearCancelAction(id);
        if (cancel) {
            data.setCancel(true);
        } else {
            data.setClean(true);
        }
        data.setBeginTime(startTime);
        data.computeDuration();
        DataCollectRequest request = DataCollectRequest.create().setSearchData(data);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * A normal exit is recorded as back and any other as close.
     */
    private void reportApp(boolean normal) {
        if (!active || !TextUtils.equals(type, "app")) {
            return;
        }
        NavigationAction data = new NavigationAction(id);
        data.setBeginTime(startTime);
        data.computeDuration();
        if (normal) {
            data.setBack(true);
        } else {
            data.setClose(true);
        }
        DataCollectRequest request = DataCollectRequest.create().setAppData(data);
        RequestManager.getInstance().executeAsync(request);
        endSession();
    }

    public void reset() {
        active = false;
        type = null;
        userInfoData = null;
    }

    public void markUserInfo() {
        setType("userinfo");
    }

    public void markSearch() {
        setType("search");
    }

    public void markApp() {
        setType("app");
    }

    public void reportSearchPositive() {
        reportSearch(true);
    }

    public void reportSearchNegative() {
        reportSearch(false);
    }

    /**
     * Created lazily so callers can fill it in during the session; start and reset drop it, so
     * each session gets a fresh record.
     */
    public ContactAction getUserInfoData() {
        if (userInfoData == null) {
            userInfoData = new ContactAction(id);
            userInfoData.setBeginTime(startTime);
        }
        return userInfoData;
    }

    public void reportUserInfo() {
        if (!active || !TextUtils.equals(type, "userinfo")) {
            return;
        }
        getUserInfoData().computeDuration();
        DataCollectRequest request = DataCollectRequest.create().setUserInfoData(getUserInfoData());
        RequestManager.getInstance().executeAsync(request);
        endSession();
    }

    public void reportAppPositive() {
        reportApp(true);
    }

    public void reportAppNegative() {
        reportApp(false);
    }

    public void endSession() {
        reset();
    }

    // Only the first type marked after start() is kept.
    public void setType(String type) {
        if (!active || !TextUtils.isEmpty(this.type)) {
            return;
        }
        this.type = type;
    }

    /**
     * Replaces any session in progress without reporting it; for example, starting id B while an
     * app session for A is active discards A.
     */
    public void start(String id) {
        this.id = id;
        this.active = true;
        this.startTime = System.currentTimeMillis();
        this.userInfoData = null;
        this.type = null;
    }

}

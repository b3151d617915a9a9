/*
 * Manages sign groups, handling saving and updating a group, adding departments and users to it,
 * paging through the group list, and saving and loading the administrator group setup. Each public
 * method builds one request, fills its parameters and hands it to RequestManager for asynchronous
 * execution. Outcomes reach the SignGroupCallback held from construction, and every path checks it
 * for null. updateGroup routes its outcome through dispatchGroupResult. There the integer type
 * picks which callback method fires, so the same request serves both saving and updating.
 */
package com.galvonex.checkin.presenter;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.galvonex.checkin.domain.CheckinGroupUser;
import com.galvonex.checkin.domain.SignDepartmentInfo;
import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.checkin.domain.SignGroupSetupInfo;
import com.galvonex.checkin.request.AddCheckinGroupRequest;
import com.galvonex.checkin.request.AttendanceSetAdvancedRequest;
import com.galvonex.checkin.request.GroupSetupRequest;
import com.galvonex.checkin.request.SignGroupListRequest;
import com.galvonex.checkin.request.SignGroupSetRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 管理签到组及超管签到组设置
 */

public class SignGroupPresenter {

    /**
     * Shared by all requests; a null callback makes every result a no-op.
     */
    private SignGroupCallback callback;

    public SignGroupPresenter(SignGroupCallback callback) {
        this.callback = callback;
    }

    /**
     * Types 0 and 1 report through onGroupSaved with the server's group on success and null on
     * failure. Type 2 reports through onGroupUpdated with the group that was sent, whatever the
     * outcome. Any other type fires no callback at all. Example: updateGroup(2, g) failing yields
     * onGroupUpdated(false, g).
     */
    private void dispatchGroupResult(int type, boolean success, SignGroupInfo signGroupInfo, SignGroupInfo group) {
        switch (type) {
            case 0:
            case 1:
                if (callback != null) {
                    callback.onGroupSaved(success, success?signGroupInfo:null);
                }
                break;
            case 2:
                if (callback != null) {
                    // Passes the caller's original object, not the server response, so the
                    // receiver sees its own instance.
                    callback.onGroupUpdated(success, group);
                }
                break;
        }
    }

    /**
     * Collects departmentId values in list order, keeping duplicates and nulls; a null input gives
     * an empty list rather than null.
     */
    private List<String> toDeptIds(List<SignDepartmentInfo> depts) {
        List<String> deptIds = new ArrayList<>();
        if (depts != null) {
            for (SignDepartmentInfo dept : depts) {
                deptIds.add(dept.departmentId);
            }
        }
        return deptIds;
    }

    /**
     * Same rule as toDeptIds but reads each user's getId().
     */
    private List<String> toUserIds(List<CheckinGroupUser> users) {
        List<String> userIds = new ArrayList<>();
        if (users != null) {
            for (CheckinGroupUser user : users) {
                userIds.add(user.getId());
            }
        }
        return userIds;
    }

    /**
     * type is both sent to the server through setParams and used locally to choose which callback
     * fires.
     */
    public void updateGroup(final int type, final SignGroupInfo signGroupInfo) {
        SignGroupSetRequest signGroupSetRequest = new SignGroupSetRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onError(NetworkException exception) {
                // On error the server group is null, but type 2 still receives the caller's group.
                dispatchGroupResult(type, false, null, signGroupInfo);
            }

            @Override
            protected void onSuccess(Object o) {
                handleGroupInfo((SignGroupInfo) o);
            }

            protected void handleGroupInfo(SignGroupInfo groupInfo) {
                dispatchGroupResult(type, true, groupInfo, signGroupInfo);
            }
        });
        signGroupSetRequest.setParams(type, signGroupInfo);
        RequestManager.getInstance().executeAsync(signGroupSetRequest);
    }

    /**
     * 添加签到组成员
     * @param signGroupInfo 已添加人员的签到组对象
     */
    public void addGroup(SignGroupInfo signGroupInfo) {
        AddCheckinGroupRequest addCheckinGroupRequest = new AddCheckinGroupRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onError(NetworkException exception) {
                if (callback != null) {
                    callback.onGroupAddResult(false, null, null);
                }
            }

            @Override
            protected void onSuccess(Object o) {
                handleAddResult((AddCheckinGroupRequest.Result)o);
            }

            // Reports the id lists carried by the server result rather than the ones that were
            // sent.
            protected void handleAddResult(AddCheckinGroupRequest.Result result) {
                List<String> actualDeptIds = result.getDeptIds();
                List<String> actualUserIds = result.getUserIds();
                if (callback != null) {
                    callback.onGroupAddResult(true, actualDeptIds, actualUserIds);
                }
            }
        });

        // signGroupInfo must not be null, since it is read here before the request runs; null
        // member lists become empty id lists.
        addCheckinGroupRequest.setDeptIds(toDeptIds(signGroupInfo.getSignDeptList()));
        addCheckinGroupRequest.setUserIds(toUserIds(signGroupInfo.getUsers()));
        // The group id selects which existing group receives the new members.
        addCheckinGroupRequest.setAttSetGroupId(signGroupInfo.getGroupId());
        RequestManager.getInstance().executeAsync(addCheckinGroupRequest);
    }

    /**
     * 存储超管签到组设置
     * @param signGroupSetupInfo 超管签到组设置信息
     */
    public void saveGroupSetup(SignGroupSetupInfo signGroupSetupInfo) {
        // Typed as String, so the success payload is forwarded unchanged as the message.
        GroupSetupRequest groupSetupRequest = new GroupSetupRequest(new NetworkResponse2.RequestCallback<String>() {
            @Override
            protected void onError(NetworkException exception) {
                if (callback != null) {
                    callback.onGroupSetupSaved(false, null);
                }
            }

            @Override
            protected void onSuccess(String result) {
                if (callback != null) {
                    callback.onGroupSetupSaved(true, result);
                }
            }
        });
        groupSetupRequest.setParams(signGroupSetupInfo);
        RequestManager.getInstance().executeAsync(groupSetupRequest);
    }

    public void queryGroupList(int page, final int pageSize) {
        SignGroupListRequest signGroupListRequest = new SignGroupListRequest(new NetworkResponse2.RequestCallback<List<SignGroupInfo>>() {
            @Override
            protected void onError(NetworkException exception) {
                if (callback != null) {
                    callback.onGroupListLoaded(false, null);
                }
            }

            @Override
            protected void onSuccess(List<SignGroupInfo> o) {
                if (callback != null) {
                    callback.onGroupListLoaded(true, o);
                }
            }
        });
        // page and pageSize go to the request unchanged, and the returned list is forwarded as-is.
        signGroupListRequest.setParams(page, pageSize);
        RequestManager.getInstance().executeAsync(signGroupListRequest);
    }

    public void queryGroupSetup() {
        // Takes no parameters; the request loads the current setup.
        AttendanceSetAdvancedRequest getSuperGroupSettingsRequest = new AttendanceSetAdvancedRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onError(NetworkException exception) {
                if (callback != null) {
                    callback.onGroupSetupLoaded(false, (SignGroupSetupInfo)null);
                }
            }

            @Override
            protected void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            protected void handleResponse(JSONObject jsonObject) {
                try {
                    // A response that is null or not successful is reported as a failed load
                    // with null setup.
                    if (jsonObject == null || !jsonObject.optBoolean("success")) {
                        if (callback != null) {
                            callback.onGroupSetupLoaded(false, (SignGroupSetupInfo)null);
                        }
                        return;
                    }
                    if (callback != null) {
                        // A success response without "data" throws on data.toString, and the catch
                        // reports a failed load.
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Gson maps the data object's fields onto SignGroupSetupInfo by name.
                        SignGroupSetupInfo setupInfo = new Gson().fromJson(data.toString(), SignGroupSetupInfo.class);
                        callback.onGroupSetupLoaded(true, setupInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onGroupSetupLoaded(false, (SignGroupSetupInfo)null);
                    }
                }
            }
        });
        RequestManager.getInstance().executeAsync(getSuperGroupSettingsRequest);
    }

    public interface SignGroupCallback {
        void onGroupSaved(boolean success, SignGroupInfo groupInfo);

        void onGroupSetupLoaded(boolean success, SignGroupSetupInfo setupInfo);

        /**
         * Both lists are null on failure, as the addGroup error path shows.
         */
        void onGroupAddResult(boolean success, @Nullable List<String> deptIds, @Nullable List<String> userIds);

        void onGroupUpdated(boolean success, SignGroupInfo groupInfo);

        void onGroupListLoaded(boolean success, List<SignGroupInfo> groupInfoList);

        void onGroupSetupSaved(boolean success, String msg);
    }
}

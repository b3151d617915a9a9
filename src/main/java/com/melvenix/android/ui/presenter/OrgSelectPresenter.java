/*
 * Backs an organization visibility screen. It loads an organization's current hide and visible
 * settings into a SearchResultView, saves new settings, and looks up the group id tied to an
 * organization. Each network call is built with a NetworkResponse2 callback and run through
 * RequestManager.executeAsync; errors show a toast, except in the group id lookup, which shows an
 * empty hint. The remaining methods are synchronous helpers that convert between Person and
 * SearchResult lists and join ids or names into comma-separated strings. The context passed in
 * must be an Activity, and setView must be called before any load returns.
 */
package com.melvenix.android.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.ui.view.SearchResultView;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.domain.GroupAdmins;
import com.galvonex.model.SearchResult;
import com.galvonex.model.SecretInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.GroupIdByDeptRequest;
import com.galvonex.request.SaveSecretInfoRequest;
import com.galvonex.request.SecretInfoRequest;

import java.util.ArrayList;
import java.util.List;

public class OrgSelectPresenter implements OrgSelectContract {

    private Context context;
    private Activity activity;
    private SearchResultView view;

    public OrgSelectPresenter(Context context) {
        this.context = context;
        // The cast throws ClassCastException for a non-Activity context; the Activity is needed to
        // finish with RESULT_OK after a save.
        this.activity = (Activity) context;
    }

    @Override
    public void setView(SearchResultView view) {
        this.view = view;
    }

    /**
     * 保存该机构可见性设置
     *
     * @param eid          企业id
     * @param orgId        机构id
     * @param orgName      机构名称
     * @param adminUserId  机构管理员id
     * @param isRemoveAll  隐藏类型
     * @param selectPerson 隐藏的人
     * @param visitype     可见类型
     * @param visiPerson   可见人员
     */
    @Override
    public void saveVisibility(final String eid, final String orgId, final String orgName, final String adminUserId,
                               final String isRemoveAll, final String selectPerson, final String visitype, final String visiPerson) {
        // A null or blank orgId sends nothing and gives no feedback; the other fields are sent as
        // given, blank or not.
        if (!StringUtils2.isNullOrBlank(orgId)) {
            SaveSecretInfoRequest request = new SaveSecretInfoRequest(new NetworkResponse2.RequestCallback<Void>() {
                @Override
                protected void onError(NetworkException e) {
                    ToastUtils.showShortToast(context, e.getErrorMessage());

                }

                protected void onVoidSuccess(Void aVoid) {
                    Intent intent = new Intent();
                    // An empty Intent is returned, so the caller learns only that the save
                    // succeeded.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }

                @Override
                protected void onSuccess(Void result) {
                    onVoidSuccess(result);
                }
            });

            request.setAdminUserId(adminUserId);
            request.setEid(eid);
            request.setHidePerson(selectPerson);
            request.setOrgId(orgId);
            request.setOrgName(orgName);
            request.setVisitype(visitype);
            request.setHidetype(isRemoveAll);
            request.setVisiPerson(visiPerson);

            RequestManager.getInstance().executeAsync(request);
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void loadVisibility(String eid, String orgId) {
        // Both ids are required; otherwise nothing is requested and the view keeps its state.
        if (!StringUtils2.isNullOrBlank(eid) && !StringUtils2.isNullOrBlank(orgId)) {
            SecretInfoRequest request = new SecretInfoRequest(new NetworkResponse2.RequestCallback<SecretInfo>() {

                protected void applySecretInfo(SecretInfo result) {
                    // A null result leaves the view unchanged. A non-null one is spread over three
                    // view calls: hide settings, visible settings, then the isSecret, msgNew and
                    // isFeeStart flags.
                    if (result != null) {
                        view.onSearchResult(result.hidetype, result.hidePerson);
                        view.onSearchMore(result.visitype, result.visiPerson);
                        view.showSelectedItem(result.isSecret, result.msgNew, result.isFeeStart);
                    }
                }

                @Override
                protected void onError(NetworkException e) {
                    ToastUtils.showShortToast(context, e.getErrorMessage());
                }

                @Override
                protected void onSuccess(SecretInfo result) {
                    applySecretInfo(result);
                }
            });
            request.setEid(eid);
            request.setOrgId(orgId);
            RequestManager.getInstance().executeAsync(request);
        }
    }

    @Override
    public ArrayList<String> extractPersonIds(List<SearchResult> persons) {
        // Returns null rather than an empty list for null or empty input, so callers must check
        // before using the result.
        ArrayList<String> selectPersonIds = null;
        if (persons != null && persons.size() > 0) {
            selectPersonIds = new ArrayList<>();
            for (int i = 0; i < persons.size(); i++) {
                selectPersonIds.add(persons.get(i).getPersonId());
            }
        }
        return selectPersonIds;
    }

    /**
     * 把用户名集合转化成string
     */
    @Override
    public String joinPersonNames(List<SearchResult> persons) {
        if (persons == null) {
            return "";
        }

        StringBuilder selectPersonNames = new StringBuilder();
        for (int i = 0; i < persons.size(); i++) {
            // Blank names are skipped, but the comma is decided by index. Names "A", "B" and ""
            // give "A,B,", while "A", "" and "B" give "A,B".
            if (StringUtils2.isNullOrBlank(persons.get(i).getName())) continue;
            selectPersonNames.append(persons.get(i).getName());
            if (i != persons.size() - 1) {
                selectPersonNames.append(",");
            }
        }
        return selectPersonNames.toString();
    }

    /**
     * 用户id集合拼接成String
     */
    @Override
    public String joinPersonIds(List<SearchResult> persons) {
        // Null input gives an empty string, and so does an empty list.
        if (persons == null) {
            return "";
        }

        StringBuilder selectPersonIds = new StringBuilder();
        // Unlike joinPersonNames, every entry is appended, so a non-empty list gets one comma
        // fewer than its size: p1 and p2 give "p1,p2".
        for (int i = 0; i < persons.size(); i++) {
            selectPersonIds.append(persons.get(i).getPersonId());
            if (i != persons.size() - 1) {
                selectPersonIds.append(",");
            }
        }
        return selectPersonIds.toString();
    }

    /**
     * 把人员集合转化成选中人员集合
     */
    @Override
    public List<SearchResult> toPersonList(List<Person> persons) {
        // Always returns a list, which is empty for null or empty input.
        List<SearchResult> persons1 = new ArrayList<>();
        if (persons != null && persons.size() > 0) {
            for (int i = 0; i < persons.size(); i++) {
                SearchResult searchSelectPerson = new SearchResult();
                // A blank name falls back to the person's default phone, and a blank photo URL is
                // stored as an empty string.
                searchSelectPerson.setName(StringUtils2.isNullOrBlank(persons.get(i).name) ? persons.get(i).defaultPhone : persons.get(i).name);
                searchSelectPerson.setPersonId(persons.get(i).id);
                searchSelectPerson.setPhotoUrl(StringUtils2.isNullOrBlank(persons.get(i).photoUrl) ? "" : persons.get(i).photoUrl);
                persons1.add(searchSelectPerson);
            }
            return persons1;
        }
        return persons1;
    }

    @Override
    public void loadGroupId(String orgId) {
        // A blank orgId sends nothing, so showHint is never called in that case.
        if (!StringUtils2.isNullOrBlank(orgId)) {
            GroupIdByDeptRequest groupIdByDeptRequest = new GroupIdByDeptRequest(new NetworkResponse2.RequestCallback<GroupAdmins>() {

                protected void handleGroupAdmins(GroupAdmins result) {
                    // A null result, a blank group id and a network error all end in showHint(""),
                    // so the view sees either a group id or an empty string.
                    if (result != null) {
                        if (!StringUtils2.isNullOrBlank(result.getGroupId())) {
                            view.showHint(result.getGroupId());
                        } else {
                            view.showHint("");
                        }
                    } else {
                        view.showHint("");
                    }
                }

                @Override
                protected void onError(NetworkException e) {
                    view.showHint("");
                }

                @Override
                protected void onSuccess(GroupAdmins result) {
                    handleGroupAdmins(result);
                }
            });
            groupIdByDeptRequest.setOrgId(orgId);
            RequestManager.getInstance().executeAsync(groupIdByDeptRequest);
        }
    }
}

/*
 * Screen where the signed-in user picks a work status. On create it binds the list, seeds the
 * highlight from the status JSON kept on CurrentUser, and requests the status list. When a
 * non-empty list arrives, the stored status is reread from the local person record and
 * highlighted. Tapping an entry either closes the screen, opens StatusEditActivity, or saves the
 * status to the server; after a save the JSON is written back to CurrentUser, cached, and the
 * screen finishes with RESULT_OK. The statuses list is shared by the adapter, the click handler
 * and the load callbacks.
 */
package com.galvonex.contact.status;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.contact.status.model.WorkStatus;
import com.galvonex.contact.status.request.SaveWorkStatusRequest;
import com.galvonex.contact.status.request.WorkStatusListRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.ui.adapter.ContactStatusAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonalWorkStatusActivity extends SwipeBackActivity {

    // 编辑的request code
    public final int editRequestCode = 1;
    /**
     * Backing list handed to the adapter in setupList. It is cleared and refilled in place, never
     * reassigned, so the adapter keeps reading the same instance.
     */
    List<WorkStatus> statuses;
    private ListView statusListView;
    private ContactStatusAdapter statusAdapter;
    /**
     * Status the user last chose. It starts from CurrentUser's stored JSON and is the one passed
     * to saveStatus.
     */
    private WorkStatus selectedStatus;

    /**
     * statusListView must already be found, so findViews has to run first. The adapter starts with
     * an empty list, and the highlight comes from the cached JSON before any network data arrives.
     */
    private void setupList() {
        statuses = new ArrayList<>();
        statusAdapter = new ContactStatusAdapter(this, statuses);
        String json = CurrentUser.get().workStatusJson;
        if (!TextUtils.isEmpty(json)) {
            this.selectedStatus = new WorkStatus(json);
        }
        statusAdapter.setSelectedStatus(this.selectedStatus);
        statusAdapter.setEditListener(new ContactStatusAdapter.OnStatusEditListener() {
            @Override
            public void onEditClick(int position, WorkStatus model) {
                TrackUtils.reportSimple("custom_status_edit_button_click");
                Intent intent = new Intent();
                // Entries of type "third", or with no type, open the editor with no extra. Any
                // other entry is passed in so its values can be edited.
                if (model != null && !TextUtils.isEmpty(model.getType()) && !model.getType().equals("third")) {
                    intent.putExtra("intent_statusinfo", model);
                }
                intent.setClass(PersonalWorkStatusActivity.this, StatusEditActivity.class);
                PersonalWorkStatusActivity.this.startActivityForResult(intent, editRequestCode);
            }
        });
        statusListView.setAdapter(statusAdapter);
    }

    private void findViews() {
        statusListView = (ListView) findViewById(R.id.lv_workstatus);
    }

    private void setItemClickListener() {
        statusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An entry of type "third" only closes the screen, without saving. Other entries
                // are either saved at once or, when isSelectable rejects them, opened in the
                // editor.
                WorkStatus ws = statuses.get(position);
                if (ws == null) {
                    return;
                }
                String type = ws.getType();
                if (!TextUtils.isEmpty(type) && type.equals("third")) {
                    //选择上一个页面的展示的状态
                    finish();
                } else {
                    if (isSelectable(statuses.get(position))) {
                        trackStatusChoice(position);
                        selectedStatus = statuses.get(position);
                        statusAdapter.setSelectedStatus(selectedStatus);
                        statusAdapter.notifyDataSetChanged();

                        String status = selectedStatus.getStatus();
                        String type2 = selectedStatus.getType();
                        // A system status whose text equals the busy string first shows a tip
                        // while the busy-tip preference is on. Pressing the tip's button turns the
                        // preference off and then saves, so the tip appears only until it is
                        // acknowledged. Every other status is saved directly.
                        if (!TextUtils.isEmpty(status) && !TextUtils.isEmpty(type2) && type2.equals("system")) {
                            if (status.equals(getString(R.string.contact_status_type_busy))) {
                                if (UserPrefs.getShowPersonStatusBusyTip()) {
                                    DialogUtils.showDialog(PersonalWorkStatusActivity.this, null,
                                            getString(R.string.contact_status_busy_tip_content),
                                            SystemUtils.getString2(R.string.i_know_im),
                                            new CommonDialog.DialogClickListener() {
                                                @Override
                                                public void onButtonClick(View v) {
                                                    UserPrefs.setShowPersonStatusBusyTip(false);
                                                    saveStatus(selectedStatus);

                                                }
                                            });
                                } else {
                                    saveStatus(selectedStatus);
                                }
                            } else {
                                saveStatus(selectedStatus);
                            }
                        } else {
                            saveStatus(selectedStatus);
                        }

                    } else {
                        // 如果选择的是自定义，跳出到编辑页
                        Intent intent = new Intent();
                        // The tapped entry is passed as the editor's starting data. A successful
                        // edit then finishes this screen through onActivityResult.
                        intent.putExtra("intent_statusinfo", statuses.get(position));
                        intent.setClass(PersonalWorkStatusActivity.this, StatusEditActivity.class);
                        startActivityForResult(intent, editRequestCode);
                    }
                }
            }
        });
    }

    /**
     * Rereads the current user's record from the local person store and copies its JSON onto
     * CurrentUser, even when that JSON is empty, then highlights the result. If nothing is stored
     * or the stored status has no emoji, the first list entry is highlighted instead; for example,
     * a record with status text but an empty emoji shows item 0. Only the adapter's highlight
     * changes here, and the selectedStatus field keeps its value.
     */
    private void loadCurrentStatus() {
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            private WorkStatus loadedStatus = null;

            @Override
            public void fail(Object data, AbsException exception) {
            }

            @Override
            public void run(Object data) throws AbsException {
                Person pd = PersonDataHelper.getInstance().getByPersonId(CurrentUser.get().id);
                if (pd != null) {
                    String json = pd.workStatusJson;
                    CurrentUser.get().setWorkStatusJson(json);
                    if (!TextUtils.isEmpty(json)) {
                        this.loadedStatus = new WorkStatus(json);
                    }
                }
            }

            @Override
            public void success(Object data) {
                // The callback can arrive after the screen has started finishing, in which case
                // the adapter is left untouched.
                if (ActivityUtils.isActivityFinishing(PersonalWorkStatusActivity.this)) {
                    return;
                }

                if (loadedStatus == null || TextUtils.isEmpty(loadedStatus.getEmoji())) {
                    if (statuses != null && statuses.size() > 0) {
                        this.loadedStatus = statuses.get(0);
                    }
                }
                statusAdapter.setSelectedStatus(loadedStatus);
                statusAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Returns false only for a custom-type entry whose status text equals the
     * contact_status_custom string. Every other entry, and null, counts as selectable.
     */
    private boolean isSelectable(WorkStatus model) {
        if (model != null) {
            String type = model.getType();
            String status = model.getStatus();
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(status) && type.equals("custom")) {
                if (status.equals(SystemUtils.getString2(R.string.contact_status_custom))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sends the type, status text and emoji to the server. On error, a toast shows the message and
     * the screen stays open. On success, the status is stored locally and the screen closes.
     */
    private void saveStatus(final WorkStatus status) {
        if (status == null) {
            return;
        }
        SaveWorkStatusRequest request = new SaveWorkStatusRequest(
                new NetworkResponse2.RequestCallback<Void>() {

                    @Override
                    protected void onError(NetworkException error) {
                        ToastUtils.showShortToast(PersonalWorkStatusActivity.this, error.getErrorMessage());
                    }

                    @Override
                    protected void onSuccess(Void data) {
                        handleSaved(data);
                    }

                    protected void handleSaved(Void data) {
                        JSONObject jb;
                        // A status that came without its own JSON gets one built from the current
                        // user's ids and the status fields before it is stored on CurrentUser. If
                        // building throws, the JSON stays as it was.
                        String jbs = status.getJsonObject();
                        if (TextUtils.isEmpty(jbs)) {
                            jb = new JSONObject();
                            try {
                                jb.put("eid", CurrentUser.get().open_eid);
                                jb.put("epersonIdid", CurrentUser.get().id);
                                jb.put("status", status.getStatus());
                                jb.put("emoji", status.getEmoji());
                                jb.put("type", status.getType());
                                status.setJsonObject(jb.toString());
                            } catch (Exception e) {
                            }
                        }
                        CurrentUser.get().setWorkStatusJson(status.getJsonObject());
                        cacheStatus(status);
                        ToastUtils.showLongToast(PersonalWorkStatusActivity.this,
                                getString(R.string.contact_status_save_success));
                        // RESULT_OK with a non-null intent tells the launching screen that the
                        // save went through.
                        Intent data2 = new Intent();
                        setResult(RESULT_OK, data2);
                        finish();
                    }
                });

        request.setStatusType(status.getType());
        request.setStatus(status.getStatus());
        request.setEmoji(status.getEmoji());

        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }

    /**
     * 缓存状态
     *
     * @param status 要缓存的状态
     */
    private void cacheStatus(final WorkStatus status) {
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            @Override
            public void fail(Object data, AbsException exception) {
            }

            @Override
            public void run(Object data) throws AbsException {
                List<WorkStatus> cache = new ArrayList<WorkStatus>();
                cache.add(status);
                StatusCache.getInstance().saveWorkStatusList(cache);
            }

            @Override
            public void success(Object data) {
            }
        });

    }

    /**
     * Replaces the list contents only when the reply is non-empty; a null or empty reply keeps
     * what is already shown. With selectLast, the last entry is selected and highlighted directly.
     * Otherwise the current status is reread through loadCurrentStatus, which sets the highlight
     * later. notifyDataSetChanged runs after either branch so the new rows appear.
     */
    private void loadStatusList(final boolean selectLast) {
        WorkStatusListRequest request = new WorkStatusListRequest(new NetworkResponse2.RequestCallback<List<WorkStatus>>() {

            @Override
            protected void onError(NetworkException error) {
                ToastUtils.showShortToast(PersonalWorkStatusActivity.this, error.getErrorMessage());
            }

            @Override
            protected void onSuccess(List<WorkStatus> data) {
                if (data != null && data.size() > 0) {
                    statuses.clear();
                    statuses.addAll(data);
                    if (selectLast) {
                        selectedStatus = data.get(data.size() - 1);
                        statusAdapter.setSelectedStatus(selectedStatus);
                    } else {
                        loadCurrentStatus();
                    }
                    statusAdapter.notifyDataSetChanged();
                }
            }
        });
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Reports a tracking event for list positions 1 to 5; position 0 and anything past 5 report
     * nothing. The mapping follows the list order, so tapping the third row (index 2) reports the
     * meeting event.
     */
    private void trackStatusChoice(int itemIndex) {

        switch (itemIndex) {
            case 1:
                TrackUtils.reportSimple("choose_business_trip_status");
                break;
            case 2:
                TrackUtils.reportSimple("choose_meeting_status");
                break;
            case 3:
                TrackUtils.reportSimple("choose_vacation_status");
                break;
            case 4:
                TrackUtils.reportSimple("choose_out_status");
                break;
            case 5:
                TrackUtils.reportSimple("choose_busy_status");
                break;
            default:
                break;
        }

    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getString(R.string.contact_workstatus));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });
        titleBar.setRightBtnText(SystemUtils.getString2(R.string.contact_edit_namecard_save));

        // The save button is hidden, because a selection is saved straight from the list click.
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result that carries data is handled. Code 1 is editRequestCode, so a
        // successful edit closes this screen as well.
        if (data != null && resultCode == RESULT_OK) {

            switch (requestCode) {
                case 1:
                    this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_personal_workstatus);
        initTitleBar(this);

        // Order matters: views first, then the adapter and list, then the click listener, and only
        // then the network load that fills the list.
        findViews();
        setupList();
        setItemClickListener();

        loadStatusList(false);
    }

}

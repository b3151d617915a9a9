/*
 * Lets the user pick the category of a group, or in only-add mode create or pick a category and
 * return its id. onCreate reads the mode and builds the handler before init, which sets up the
 * adapter and header row and then calls loadClassifies to fill classifyList from ClassifyTypeDao
 * and merge a recommended entry from the intent. Selecting an entry enables confirm only when it
 * differs from the group's current category; confirming sends a delete request for an empty id or
 * a set request otherwise, updates the dao, posts bus events and returns the result.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.domain.AppClassify;
import com.galvonex.im.group.classify.cache.ClassifyTypeDao;
import com.galvonex.im.group.filter.model.FilterBase;
import com.galvonex.im.group.filter.model.FilterMarker;
import com.galvonex.im.group.filter.model.FilterState;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.ClassifyAddRequest;
import com.galvonex.request.DeleteGroupClassifyRequest;
import com.galvonex.request.SetGroupClassifyRequest;
import com.galvonex.ui.adapter.ContactGroupAdapter;
import com.galvonex.utils.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupClassifyActivity extends SwipeBackActivity {
    private ListView listView;
    private ContactGroupAdapter adapter;
    private List<AppClassify> classifyList;
    private AppClassify currentClassify;
    private AppClassify selectedClassify;
    private boolean onlyAdd;
    private ClassifyHandler handler;
    private String groupId;

    /**
     * Holds the activity weakly so a message still queued after the activity is gone does nothing;
     * it is created in onCreate, so its messages are handled on the main thread.
     */
    private static class ClassifyHandler extends Handler {
        private final WeakReference<GroupClassifyActivity> activityRef;

        ClassifyHandler(GroupClassifyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (activityRef.get() == null) {
                return;
            }
            // Only code 900 is handled: it redraws the list.
            switch (msg.what) {
                case 900:
                    activityRef.get().adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_classify);
        initTitleBar(this);
        // Read before init, which uses it to choose the first entry, the title and the tap
        // behavior.
        onlyAdd = getIntent().getBooleanExtra("tag_only_add", false);
        handler = new ClassifyHandler(this);
        init();
    }

    /**
     * Fills classifyList inside RxUtils.subscribe and finishes in the consumer. With no category
     * in the intent, an empty-id "nothing" entry is used unless the dao has one for the group. If
     * queryAllClassifies returns null nothing is emitted, so the consumer, with its selection and
     * dialog, never runs.
     */
    private void loadClassifies() {
        groupId = getIntent().getStringExtra("tag_groupid");
        currentClassify = (AppClassify) getIntent().getSerializableExtra("tag_classify");
        RxUtils.subscribe(new ObservableOnSubscribe<AppClassify>() {
            @Override
            public void subscribe(ObservableEmitter<AppClassify> emitter) throws Exception {
                // Code 900 makes the handler redraw the list before the dao queries run.
                Message msg = new Message();
                msg.what = 900;
                handler.sendMessage(msg);

                if (currentClassify == null) {
                    currentClassify = new AppClassify();
                    currentClassify.id = "";
                    currentClassify.name = CursorUtils.getStringById(R.string.nothing);

                    AppClassify classify = ClassifyTypeDao.getInstance().queryClassifyByGroupId(groupId);
                    if (classify != null) {
                        currentClassify = classify;
                    }
                }
                List<AppClassify> appClassifys = ClassifyTypeDao.getInstance().queryAllClassifies();
                if (appClassifys != null) {
                    // Appended after the "none" entry that init adds outside only-add mode, so
                    // that entry stays first.
                    classifyList.addAll(appClassifys);
                    emitter.onNext(currentClassify);
                    emitter.onComplete();
                }
            }
        }, new Consumer<AppClassify>() {
            @Override
            public void accept(AppClassify appClassify) throws Exception {
                // The recommended category is matched by exact name. If it is already listed and
                // the group has no category (empty current id), the existing entry gets the
                // recommend label; if it is missing, the label is added to it and it is appended.
                // Example: extra "Sales" not listed becomes "Sales(X)" at the end, X being the
                // recommend string.
                AppClassify extraClassify = (AppClassify) getIntent().getSerializableExtra("tag_extra_classify");
                if (extraClassify != null) {
                    boolean containRecommendClassify = false;
                    Iterator<AppClassify> it = classifyList.iterator();
                    while (it.hasNext()) {
                        AppClassify classify = it.next();
                        if (classify.name.equals(extraClassify.name)) {
                            containRecommendClassify = true;
                            if (StringUtils2.isEmpty(currentClassify.id)) {
                                classify.name += String.format("(%s)", CursorUtils.getStringById(R.string.recommend));
                            }
                        }
                    }
                    if (!containRecommendClassify) {
                        extraClassify.name += String.format("(%s)", CursorUtils.getStringById(R.string.recommend));
                        classifyList.add(extraClassify);
                    }
                }
                //只是添加按钮，显示创建弹框
                if (onlyAdd) {
                    showCreateClassifyDialog();
                }
                // Selecting the current category keeps confirm disabled until the user picks
                // another one.
                selectClassify(currentClassify);
                adapter.notifyDataSetChanged();
            }
        });
    }

    //创建分类
    private void showCreateClassifyDialog() {
        // The typed name arrives as the clicked view's tag; creation runs with finish false, so
        // the screen stays open afterwards.
        DialogUtils.showNoticeDialog(this,
                CursorUtils.getStringById(R.string.create_classify),
                null,
                null,
                CursorUtils.getStringById(R.string.cancel),
                null,
                CursorUtils.getStringById(R.string.confirm),
                new CommonDialog.DialogClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        String name = (String) view.getTag();
                        ActivityUtils.hideKeyboard(GroupClassifyActivity.this);
                        createClassify(name, false);
                    }
                }, false);
    }

    /**
     * checkClassifyName, called with 10, returns "ok" or an error text to show. A duplicate name
     * takes precedence, so a name that is both invalid and taken shows the "name exists" dialog;
     * only a valid unused name reaches the server.
     */
    private void createClassify(String name, boolean select) {
        String msg = StringUtils2.checkClassifyName(name, 10);

        boolean hasExist = hasClassifyNamed(name);

        if ("ok".equals(msg) && !hasExist) {
            requestCreateClassify(name, select);
        } else {
            if (hasExist) {
                DialogUtils.showDialog(this, null, CursorUtils.getStringById(R.string.name_has_exist), CursorUtils.getStringById(R.string.btn_dialog_ok), null);
            } else {
                DialogUtils.showDialog(this, null, msg, CursorUtils.getStringById(R.string.btn_dialog_ok), null);
            }
        }
    }

    /**
     * Exact, case-sensitive match against the listed names, which include any recommend label
     * added in loadClassifies.
     */
    private boolean hasClassifyNamed(String name) {
        for (AppClassify classify : classifyList) {
            if (classify.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    //请求创建分类
    private void requestCreateClassify(final String name, final boolean finishOnCreate) {
        // Both callbacks dismiss this dialog. On success the new category is listed, stored in the
        // dao and announced with FilterBase before any selection or exit; finishOnCreate is true
        // only for a tapped recommended entry in only-add mode, which returns the new id at once.
        LoadingDialogHelper.getInstance().showResMessage(this, R.string.ext_89);
        ClassifyAddRequest request = new ClassifyAddRequest(new NetworkResponse2.RequestCallback<AppClassify>() {
            @Override
            protected void onError(NetworkException e) {
                ToastUtils.showShortToast(GroupClassifyActivity.this, e.getErrorMessage());
                LoadingDialogHelper.getInstance().dismissDialog();
            }

            @Override
            protected void onSuccess(AppClassify classify) {
                LoadingDialogHelper.getInstance().dismissDialog();
                classifyList.add(classify);
                adapter.notifyDataSetChanged();
                ClassifyTypeDao.getInstance().saveClassify(classify);
                BusProvider.getBus().postToMainThread(new FilterBase());
                if (!onlyAdd) { //增加分类后默认选中该分类
                    selectClassify(classify);
                }
                if (finishOnCreate) { //创建完成后跳出此页
                    finishWithClassifyId(classify);
                }
            }
        }, name);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Confirm stays disabled when the chosen id equals the current one; e.g. with no category (id
     * "") picking "none" (id "") leaves it off, picking a stored category turns it on. Needs
     * currentClassify, which loadClassifies sets.
     */
    private void selectClassify(AppClassify classify) {
        selectedClassify = classify;
        adapter.setSelectedItem(selectedClassify);
        adapter.notifyDataSetChanged();
        if (selectedClassify.id.equals(currentClassify.id)) {
            titleBar.setRightBtnEnable(false);
        } else {
            titleBar.setRightBtnEnable(true);
        }
    }

    /**
     * A null category, used after a delete, returns RESULT_OK with no "tag_change_classify" extra.
     */
    private void finishWithResult(AppClassify classify) {
        Intent data = new Intent();
        if (classify != null) {
            data.putExtra("tag_change_classify", classify);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Also stores the id with TeamSettings.saveGroupFilterMode before returning it under
     * "tag_classifyid".
     */
    private void finishWithClassifyId(AppClassify classify) {
        Intent data = new Intent();
        if (classify != null) {
            TeamSettings.saveGroupFilterMode(classify.id);
            data.putExtra("tag_classifyid", classify.id);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void init() {
        titleBar.setRightBtnEnable(false);
        classifyList = new ArrayList<>();
        AppClassify appClassify = new AppClassify();
        // Outside only-add mode the list starts with a "none" entry whose empty id makes
        // submitClassifyChange send a delete; in only-add mode there is no such entry, confirm is
        // hidden and the filter title is used.
        if (!onlyAdd) {
            appClassify.id = "";
            appClassify.name = getString(R.string.none);
            classifyList.add(appClassify);
        } else {
            titleBar.setRightBtnStatus(View.GONE);
            titleBar.setTopTitle(R.string.group_filter_title);
        }
        adapter = new ContactGroupAdapter(this, classifyList);
        adapter.setSelectMode(onlyAdd);
        adapter.setItemClickListener(new ContactGroupAdapter.OnGroupClickListener() {
            @Override
            public void onItemClick(AppClassify classify) {
                // In only-add mode a tap returns the tapped id, except a recommended entry, which
                // is first created as the user's own category under its name without the recommend
                // label, then returned once created. Otherwise a tap only changes the selection.
                if (onlyAdd) {
                    if (classify != null) {
                        if (classify.recommend) { //推荐分类增加自己的一份
                            String name = classify.name.replace(getString(R.string.recommend_classify), "");
                            createClassify(name, true);
                        } else {
                            finishWithClassifyId(classify);
                        }
                    }
                } else {
                    selectClassify(classify);
                }
            }
        });

        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);

        // Header row above the categories that opens the create dialog.
        View headView = LayoutInflater.from(this).inflate(R.layout.linearlayout_add_group_classify, listView, false);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateClassifyDialog();
            }
        });
        listView.addHeaderView(headView);
        loadClassifies();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getString(R.string.setting_group_classify));
        titleBar.setLeftBtnText(R.string.cancel);
        titleBar.setRightBtnText(R.string.confirm);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitClassifyChange();
            }
        });
    }

    /**
     * An empty selected id removes the group from currentClassify; any other id moves it to the
     * selected category. The dao is changed only after server success.
     */
    private void submitClassifyChange() {
        BaseRequest request;
        LoadingDialogHelper.getInstance().showResMessage(this, R.string.ext_89);
        if (StringUtils2.isEmpty(selectedClassify.id)) {
            request = new DeleteGroupClassifyRequest(new NetworkResponse2.RequestCallback<AppClassify>() {
                @Override
                protected void onError(NetworkException e) {
                    ToastUtils.showShortToast(GroupClassifyActivity.this, e.getErrorMessage());
                    LoadingDialogHelper.getInstance().dismissDialog();
                }

                @Override
                protected void onSuccess(AppClassify appClassify) {
                    // Moves the group from its old category to the empty id.
                    ClassifyTypeDao.getInstance().moveGroupClassify(groupId, currentClassify.id, "");
                    AppSettings.putBoolean("set_group_classify", true);
                    // FilterState is posted only when the saved filter mode is the old or the new
                    // category id, the two categories whose members changed; FilterMarker follows
                    // the finish.
                    if (TextUtils.equals(TeamSettings.getGroupFilterMode(), appClassify.id) || TextUtils.equals(TeamSettings.getGroupFilterMode(), currentClassify.id)) {
                        BusProvider.getBus().postToMainThread(new FilterState());
                    }
                    LoadingDialogHelper.getInstance().dismissDialog();
                    finishWithResult(null);
                    BusProvider.getBus().postToMainThread(new FilterMarker());
                }
            }, groupId, currentClassify.id);
        } else {
            request = new SetGroupClassifyRequest(new NetworkResponse2.RequestCallback<AppClassify>() {
                @Override
                protected void onError(NetworkException e) {
                    ToastUtils.showShortToast(GroupClassifyActivity.this, e.getErrorMessage());
                    LoadingDialogHelper.getInstance().dismissDialog();
                }

                @Override
                protected void onSuccess(AppClassify appClassify) {
                    // Moves the group from its old category to the id the server returned.
                    ClassifyTypeDao.getInstance().moveGroupClassify(groupId, currentClassify.id, appClassify.id);
                    AppSettings.putBoolean("set_group_classify", true);
                    LoadingDialogHelper.getInstance().dismissDialog();
                    if (TextUtils.equals(TeamSettings.getGroupFilterMode(), appClassify.id) || TextUtils.equals(TeamSettings.getGroupFilterMode(), currentClassify.id)) {
                        BusProvider.getBus().postToMainThread(new FilterState());
                    }
                    finishWithResult(appClassify);
                    BusProvider.getBus().postToMainThread(new FilterMarker());

                }
            }, groupId, selectedClassify.id);
        }
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Passes the group's current category, so loadClassifies skips the dao lookup.
     */
    public static void start(Activity activity, AppClassify classify, String groupId, int requestCode) {
        Intent intent = new Intent(activity, GroupClassifyActivity.class);
        intent.putExtra("tag_classify", classify);
        intent.putExtra("tag_groupid", groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * loadClassifies reads "tag_classify", not the "tag_classifyid" extra set here, so the current
     * category comes from the dao lookup by group id.
     */
    public static void startWithClassifyId(Activity activity, String classifyId, String groupId, int requestCode) {
        Intent intent = new Intent(activity, GroupClassifyActivity.class);
        intent.putExtra("tag_classifyid", classifyId);
        intent.putExtra("tag_groupid", groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * No group id is passed; with onlyAdd true the screen opens the create dialog once loading
     * ends and returns a category id.
     */
    public static void startOnlyAdd(Activity activity, int requestCode, boolean onlyAdd) {
        Intent intent = new Intent(activity, GroupClassifyActivity.class);
        intent.putExtra("tag_only_add", onlyAdd);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The given category is merged into the list as a recommended entry; the current one comes
     * from the dao by group id.
     */
    public static void startWithExtraClassify(Activity activity, AppClassify classify, String groupId, int requestCode) {
        Intent intent = new Intent(activity, GroupClassifyActivity.class);
        intent.putExtra("tag_groupid", groupId);
        intent.putExtra("tag_extra_classify", classify);
        activity.startActivityForResult(intent, requestCode);
    }
}

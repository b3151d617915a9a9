/*
 * Drives the message fragment's title bar around a saved group filter mode. The constructor takes
 * the fragment's activity and title bar, loadTitle reads the current filter in the background and
 * writes its name into the title, and a click on the title shows a drop-down list of filters.
 * Choosing a filter goes through selectClassify, and a reset goes through switchToDefaultClassify;
 * both save the new mode in TeamSettings, reload the title and refresh the fragment. Callbacks
 * that touch the UI first check isActivityGone, because they run after the work started and the
 * activity may be finishing by then.
 */
package com.galvonex.im.group.classify;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.ui.fragment.NewMsgFragment;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.galvonex.domain.AppClassify;
import com.galvonex.im.group.classify.cache.ClassifyTypeDao;
import com.galvonex.im.group.filter.model.FilterBase;
import com.galvonex.im.group.filter.ui.GroupFilterPopup;
import com.galvonex.ui.activity.GroupClassifyActivity;
import com.galvonex.ui.titlebar.CommonTitleBar;
import com.galvonex.ui.titlebar.TitleBarUtils;
import com.galvonex.utils.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Group classify controller.
 * <p>
 * Description: handles group classification operations
 */

/**
 * 类名： GroupClassifyController
 * <p>
 * 描述：群分类切换相关
 */
public class GroupClassifyController {

    /**
     * Built by loadClassifyPopup and set back to null by dismissPopup; showClassifyPopup uses null
     * to decide whether to build the popup or show it.
     */
    private GroupFilterPopup classifyPopup;
    private NewMsgFragment fragment;
    private Activity mActivity;
    private CommonTitleBar titleBar;
    private GroupCacheDao groupCache;

    /**
     * The activity and title bar are read from the fragment only once here; if getActivity returns
     * null, isActivityGone stays true and the UI methods do nothing. A stored mode of "3" is
     * turned into "0" at once through switchToDefaultClassify.
     */
    public GroupClassifyController(NewMsgFragment context, GroupCacheDao groupCache) {
        this.fragment = context;
        this.mActivity = context.getActivity();
        this.titleBar = context.titleBar;
        this.groupCache = groupCache;

        // 分类模式为"3"时重置为默认分类
        if(TextUtils.equals(TeamSettings.getGroupFilterMode(), "3")) {
            switchToDefaultClassify();
        }
    }

    /**
     * 显示切换分类Popup
     */
    private void showClassifyPopup() {
        // When no popup exists, this click only starts loading the list; the popup is shown on a
        // later click, once it has been built.
        if(classifyPopup == null) {
            loadClassifyPopup();
        } else {
            TrackUtils.reportSimple("msgclassify_switch");
            if(!classifyPopup.isShowing()) {

                // The arrow expands here and collapses in the popup's dismiss callback, so the two
                // animations stay paired.
                titleBar.startArrowAnimation(TitleBarUtils.arrowExpandAnimation());
                classifyPopup.showAsDropDown(titleBar);

                //点开带tag的title后将红点清除
                AppSettings.putBoolean("show_group_classify_red_circle", false);
            }
        }
    }

    /**
     * 打开群管理界面
     */
    private void openClassifyManager() {
        GroupClassifyActivity.startOnlyAdd(mActivity, 999, true);

    }
    /**
     * 更新群分类数据
     */
    private void updateGroupClassify()
    {
        // Refreshes classify data for the mode that is saved now; refreshGroupList calls it only
        // when writeDb is false.
        GroupClassifyRepository.refreshClassify(TeamSettings.getGroupFilterMode(),0,null);
    }

    // 当前Activity失效
    private boolean isActivityGone() {
        // Null covers a fragment that had no activity at construction time; finishing covers
        // callbacks that arrive while the activity closes.
        return null == mActivity || mActivity.isFinishing();
    }

    private void updateTitle(String groupName) {

        if(!isActivityGone()) {
            if(TextUtils.isEmpty(groupName)) {
                titleBar.setTitle("");
            } else {
                // When offline, names longer than three characters are cut to three plus "...",
                // and then the no-network text is added; for example "Project" becomes "Pro..."
                // followed by that text. When online, the name is shown unchanged.
                if(!NetworkStateReceiver.isNetworkAvailable()) {
                    if(!TextUtils.isEmpty(groupName) && groupName.length() > 3) {
                        groupName = groupName.substring(0, 3) + "...";
                    }

                    groupName += mActivity.getString(R.string.msg_not_network);

                    titleBar.setTitle(groupName);
                } else {
                    titleBar.setTitle(groupName);

                }
            }
        }

    }

    // -----------------------------------------------------------
    // ↓↓↓↓↓↓↓↓ Public Method ↓↓↓↓↓↓↓↓
    // -----------------------------------------------------------

    /**
     * 加载title
     */
    public void loadTitle() {
        RxUtils.subscribe(new ObservableOnSubscribe<AppClassify>() {
            @Override
            public void subscribe(ObservableEmitter<AppClassify> emitter) throws Exception {
                // The repository read runs inside subscribe; if there is no current filter,
                // nothing is emitted and the title keeps its old text.
                AppClassify filter = GroupClassifyRepository.getCurrentFilter();
                if(filter != null) {
                    emitter.onNext(filter);
                }
                emitter.onComplete();
            }
        }, new Consumer<AppClassify>() {
            @Override
            public void accept(AppClassify value) throws Exception {
                if(isActivityGone()) {
                    return;
                }
                String title = mActivity.getString(R.string.msg_title);
                // Id "0" keeps the default message title; any other id shows the filter's own
                // name.
                if(!TextUtils.equals(value.id, "0")) {
                    title = value.name;
                }

                updateTitle(title);
            }
        });
    }

    /**
     * 绑定title点击事件
     */
    public void bindTitleClick() {
        titleBar.setTitleClickListener(new View.OnClickListener() { // 弹出切换Popup按钮事件
            @Override
            public void onClick(View v) {
                showClassifyPopup();
            }
        });
    }

    /**
     * 加载群分类列表
     */
    public void loadClassifyPopup() {
        RxUtils.subscribe(new ObservableOnSubscribe<List<AppClassify>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AppClassify>> emitter) throws Exception {
                emitter.onNext(GroupClassifyRepository.getFilterList());
                emitter.onComplete();
            }
        }, new Consumer<List<AppClassify>>() {
            @Override
            public void accept(List<AppClassify> filters) throws Exception {
                // Builds a new popup from the filter list just read and stores it. Its listener
                // handles delete, select and dismiss for the rest of the popup's life.
                classifyPopup = new GroupFilterPopup(mActivity, filters,
                        new GroupFilterPopup.FilterPopupListener() {
                    @Override
                    public void onDelete(AppClassify filter) {
                        if(filter != null) {
                            // On a successful delete, a FilterBase event, the type that
                            // onClassifyTypeChangeEvent takes, is posted to the main thread. If
                            // the deleted filter was the active mode, the view falls back to "0".
                            // A failure shows a toast instead.
                            GroupClassifyRepository.applyGroupFilter(filter.id,
                                    new GroupClassifyRepository.ApplyCallback() {
                                @Override
                                public void onApplied(boolean flag) {
                                    if(!isActivityGone()) {
                                        if(flag) {
                                            BusProvider.getBus().postToMainThread(new FilterBase());
                                            if(TextUtils.equals
                                                    (TeamSettings.getGroupFilterMode(), filter.id)) {
                                                switchToDefaultClassify();
                                            }
                                        } else {
                                            ToastUtils.showShortToast(mActivity,
                                                    mActivity.getString(R.string.delete_classify_failed));
                                        }
                                    }
                                }
                            });
                        }

                    }

                    @Override
                    public void onSelect(AppClassify filter) { // 选择具体分类
                        if(isActivityGone()) {
                            return;
                        }

                        // Selecting the active filter again does nothing. Id "3" opens the manager
                        // screen and does not become the mode; any other id goes through
                        // selectClassify.
                        if(TextUtils.equals(TeamSettings.getGroupFilterMode(), filter.id)) {
                            return;
                        }

                        if(TextUtils.equals(filter.id, "3")) {
                            openClassifyManager();
                            return;
                        }

                        selectClassify(filter.id);
                    }

                    @Override
                    public void dismiss() { // 弹出窗口取消
                        if(!isActivityGone()) {
                            titleBar.startArrowAnimation(TitleBarUtils.arrowCollapseAnimation());
                        }
                    }
                });
            }
        });
    }

    /**
     * 切换到全部分组
     */
    public void switchToDefaultClassify() {
        if(!isActivityGone()) {
            // Saves "0", which loadTitle maps to the default title. Nothing happens if the
            // activity is gone.
            TeamSettings.saveGroupFilterMode("0");
            loadTitle();
            fragment.refresh();
        }
    }

    /**
     * 关闭弹出窗口
     */
    public void dismissPopup() {
        if(null != classifyPopup) {
            if(classifyPopup.isShowing()) {
                classifyPopup.dismiss();
            }

            // Clearing the field makes the next title click build the popup again from fresh data.
            classifyPopup = null;
        }
    }

    /**
     * 刷新群列表
     * @param writeDb 是否写库
     */
    public void refreshGroupList(final boolean writeDb) {
        if(isActivityGone()) {
            return;
        }

        // Only custom filters do any work here. The group count for the saved mode is read in the
        // background, and then, if groupCache is set, the fragment is refreshed; when writeDb is
        // false the repository refresh also runs.
        if(GroupClassifyRepository.isCustomFilter()) {
            RxUtils.subscribe(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    int count = ClassifyTypeDao.getInstance()
                            .countGroupsInClassify(TeamSettings.getGroupFilterMode());
                    emitter.onNext(count);
                    emitter.onComplete();
                }
            }, new Consumer<Integer>() {
                @Override
                public void accept(Integer value) throws Exception {
                    if(null != groupCache) {
                        fragment.refresh();
                        if(!writeDb) {
                            updateGroupClassify();
                        }
                    }
                }
            });
        }
    }

    /**
     * 分组发生变化事件
     * @param event
     */
    public void onClassifyTypeChangeEvent(FilterBase event) {
        if(isActivityGone()) {
            return;
        }

        // Rereads the filter list and gives it to an existing popup. If there is no popup, the
        // list is dropped, and the next build reads it again.
        RxUtils.subscribe(new ObservableOnSubscribe<List<AppClassify>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AppClassify>> emitter) throws Exception {
                emitter.onNext(GroupClassifyRepository.getFilterList());
                emitter.onComplete();
            }
        }, new Consumer<List<AppClassify>>() {
            @Override
            public void accept(List<AppClassify> filters) throws Exception {
                if(null != classifyPopup) {
                    classifyPopup.setItems(filters);
                }
            }
        });
    }

    /**
     * 选择某一分类
     * @param classifyId 分类ID
     */
    public void selectClassify(final String classifyId) {
        // Empty ids are ignored. The mode is saved before refreshGroupList runs, because
        // refreshGroupList reads it back from TeamSettings to count the groups.
        if(TextUtils.isEmpty(classifyId)) {
            return;
        }

        TeamSettings.saveGroupFilterMode(classifyId);
        loadTitle();
        refreshGroupList(false);
        fragment.refresh();
    }
}

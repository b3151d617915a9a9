/*
 * Lists tag marks from a TagRingDao cursor through TagListAdapter2, with MarkPresenter as the list
 * callback and this fragment as its view. readArguments creates and starts the presenter. loadData
 * asks it to refresh on pull-down or to load more otherwise, and the presenter reports back
 * through setListState, setHasMore, showEmptyState and the message methods. Taps on a row's notice
 * or delete control are sent to the presenter through tagClickListener.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.TagRingDao;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.domain.TagMark;
import com.melvenix.android.ui.adapter.TagListAdapter2;
import com.melvenix.android.ui.view.PersonView;
import com.melvenix.android.ui.presenter.MarkPresenter;
import com.melvenix.android.util.ToastUtils;

import java.util.List;

public class TagListFragment extends CommonListFragment implements PersonView {

    private View noDataMarkView;

    @Override
    public String getKeyword() {
        // Reads the adapter's last data item and returns its tagId; a null item
        // yields null.
        TagMark tag = (TagMark) cursorAdapter.getItem(cursorAdapter.getCount() - 1);
        return tag != null ? tag.tagId : null;
    }

    @Override
    public void initContentViews(View conentView) {
        // These views come from the fag_nodata_view_mark stub layout named by getViewStubLayoutId.
        noDataMarkView = conentView.findViewById(R.id.common_nodata_view_mark);
        contentView = conentView.findViewById(R.id.common_nodata_view);
        tipText = (TextView) conentView.findViewById(R.id.common_nodata_view_tips);

    }

    @Override
    public void initListConfig() {
        cursorProvider = new TagRingDao(mActivity, "");
        // Row clicks go to tagClickListener, which reads the TagMark stored in each clicked view's
        // tag.
        cursorAdapter = new TagListAdapter2(mActivity, tagClickListener);
    }

    @Override
    public int getViewStubLayoutId() {
        return R.layout.fag_nodata_view_mark;
    }

    public String getNoDataTip() {
        return mActivity.getString(R.string.nodata_tag);
    }

    @Override
    public void onError(String keyword) {
    }

    @Override
    public void readArguments(Bundle arguments) {
        // setView and setContext run before onCreate, so the presenter has both when it starts.
        listCallback = new MarkPresenter();
        ((MarkPresenter) listCallback).setView(this);
        ((MarkPresenter) listCallback).setContext(mActivity);
        ((MarkPresenter) listCallback).onCreate();
    }

    @Override
    public void setListState(boolean isLoading, boolean pullDown, boolean hasMore) {
        // Forwards the presenter's loading state to the base list's refresh handling.
        onRefreshComplete(isLoading, pullDown, hasMore);
    }

    @Override
    public void showPersons(List<TagMark> pList, boolean hasMore) {

    }


    @Override
    public void appendPersons(List<TagMark> plist, boolean hasMore) {
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // Forwards the presenter's has-more result to startLoading.
        startLoading(hasMore);
    }

    @Override
    public void showEmptyState(boolean hasContacts) {


        // The guide flag defaults to true; while it is set, the mark guide view's visibility
        // follows hasContacts, and a false value makes the code call resetFlag on the flag, so
        // later calls take the plain no-data branch.
        boolean isGuide = AppSettings.getBooleanDefaultTrue("mark_list_show_guide");
        if (isGuide) {
            noDataMarkView.setVisibility(hasContacts ? View.VISIBLE : View.GONE);
            if (!hasContacts) {
                AppSettings.resetFlag("mark_list_show_guide");
            }

        } else {
            // Without the guide, the common no-data view follows hasContacts, and the tip text is
            // set only when it is shown.
            contentView.setVisibility(hasContacts ? View.VISIBLE : View.GONE);

            if (hasContacts) {
                tipText.setText(getNoDataTip());
            }

        }


    }

    @Override
    public void loadData(boolean bPullDown) {
        super.loadData(bPullDown);
        // listCallback is null until readArguments runs, so loads before that only reach the base
        // class.
        if (listCallback != null) {
            if (bPullDown) {
                ((MarkPresenter) listCallback).refreshMarks();
            } else {
                ((MarkPresenter) listCallback).loadMarkDetail();
            }
        }
    }

    @Override
    public void showMessage(String message) {
        // Messages, errors and toasts all end up as one short toast.
        showToast(message);
    }

    @Override
    public void showError(String error) {
        showToast(error);
    }

    @Override
    public void showToast(String toast) {
        ToastUtils.showShortToast(mActivity, toast);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private View.OnClickListener tagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Rows store their TagMark in the view's tag; a tap with no tag, or before the
            // presenter exists, is ignored.
            TagMark tag = (TagMark) v.getTag();
            if (listCallback == null || tag == null) {
                return;
            }
            // Only the notice and delete controls act; clicks from any other view id do nothing.
            if (v.getId() == R.id.tag_notice) {
                ((MarkPresenter) listCallback).openSetAlarm(tag);
            } else if (v.getId() == R.id.tag_delete) {
                ((MarkPresenter) listCallback).deleteMark(tag);
            }
        }
    };
}

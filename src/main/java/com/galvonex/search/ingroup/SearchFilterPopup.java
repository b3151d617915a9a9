/*
 * Drop-down filter panel shown under an anchor view, with three titled sections, two radio groups
 * and a four-column grid list. It closes on a tap outside the window or on a backdrop view in its
 * layout. The radio buttons that are direct children of the two groups are indexed by view id in
 * one sparse array. Every id-based setter and getter looks buttons up there and does nothing for
 * an unknown id. Callers set texts, checks, titles and the grid adapter after construction, then
 * call showAt.
 */
package com.galvonex.search.ingroup;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.utils.Logger;

/**
 * 描述：查询筛选弹出
 */

public class SearchFilterPopup extends PopupWindow {

    /**
     * Filled once by collectRadioButtons in the constructor, so a button added to the layout later
     * is never found by id.
     */
    private SparseArray<RadioButton> radioButtons = new SparseArray<>();

    private RecyclerView filterRecycler;
    private TextView filterTitle1;
    private View filterLine1;
    private ViewGroup radioGroup1;

    private TextView filterTitle2;
    private View filterLine2;
    private ViewGroup radioGroup2;

    private TextView filterTitle3;
    private View filterLine3;

    private Context mContext;

    public SearchFilterPopup(@NonNull Context context) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContext = context;
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.search_filter_layout, null));
        // Focusable plus outside-touchable lets a touch outside the window dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.pop_anim_style);
        // Must follow setContentView, because it searches getContentView() for every child view.
        bindViews(getContentView());
    }

    private void bindViews(View contentView) {
        filterTitle1 = contentView.findViewById(R.id.search_filter_title1);
        filterTitle2 = contentView.findViewById(R.id.search_filter_title2);
        filterTitle3 = contentView.findViewById(R.id.search_filter_title3);

        filterLine1 = contentView.findViewById(R.id.search_filter_l1);
        filterLine2 = contentView.findViewById(R.id.search_filter_l2);
        filterLine3 = contentView.findViewById(R.id.search_filter_l3);

        radioGroup1 = contentView.findViewById(R.id.search_filter_rg1);
        radioGroup2 = contentView.findViewById(R.id.search_filter_rg2);

        filterRecycler = contentView.findViewById(R.id.search_filter_uploader_recycler);
        filterRecycler.setHasFixedSize(true);

        // Four vertical columns; auto-measure lets the grid report its content height, so the
        // WRAP_CONTENT popup sizes itself to it.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        ((StaggeredGridLayoutManager) layoutManager).setAutoMeasureEnabled(true);
        filterRecycler.setLayoutManager(layoutManager);

        collectRadioButtons(radioGroup1, radioGroup2);

        contentView.findViewById(R.id.search_pop_outside_touch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Only direct children are scanned, so a RadioButton nested inside another layout within a
     * group is not indexed.
     */
    private void collectRadioButtons(ViewGroup... radios) {
        for (ViewGroup vg : radios) {
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = vg.getChildAt(i);
                if (v instanceof RadioButton) {
                    // Appending an id that is already present replaces the earlier entry, so with
                    // duplicate ids the last child wins.
                    radioButtons.append(v.getId(), (RadioButton) v);
                }
            }
        }
        Logger.debug("filterPop", "mRbs size ：" + radioButtons.size());
    }

    public void setRadioText(@IdRes int id, String text) {
        RadioButton rb = radioButtons.get(id);
        if (rb != null) {
            rb.setText(text);
        }
    }

    public void setRadioChecked(@IdRes int id, boolean checked) {
        RadioButton rb = radioButtons.get(id);
        if (rb != null) {
            rb.setChecked(checked);
            // The tag ends up equal to the checked flag (true or false), while clearCheck sets it
            // to null, so the three tag states tell a button set here from one reset.
            rb.setTag(true);
            if (!checked) {
                rb.setTag(false);
            }

        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        filterRecycler.setAdapter(adapter);
    }

    public void showAt(View anchor) {
        showAsDropDown(anchor);
    }

    public void setRadioVisibility(@IdRes int id, int visibility) {
        RadioButton rb = radioButtons.get(id);
        if (rb != null) {
            rb.setVisibility(visibility);
        }
    }

    public void setRadioTextRes(@IdRes int id, @StringRes int strId) {
        RadioButton rb = radioButtons.get(id);
        if (rb != null) {
            rb.setText(strId);
        }
    }

    /**
     * Unchecks every indexed button and nulls its tag, unlike setRadioChecked(id, false), which
     * leaves the tag false.
     */
    public void clearCheck() {
        for (int i = 0; i < radioButtons.size(); i++) {
            radioButtons.valueAt(i).setChecked(false);
            radioButtons.valueAt(i).setTag(null);
        }
    }

    public void setRadioClickListener(View.OnClickListener listener) {
        for (int i = 0; i < radioButtons.size(); i++) {
            radioButtons.valueAt(i).setOnClickListener(listener);
        }
    }

    /**
     * Returns null when no indexed button has this id.
     */
    public RadioButton getRadioButton(@IdRes int id) {
        return radioButtons.get(id);
    }

    /**
     * A resource id of 0 leaves that title unchanged; for example, setTitles(a, 0, 0) retitles
     * only the first section.
     */
    public void setTitles(@StringRes int title1Id, @StringRes int title2Id, @StringRes int title3Id) {
        if (title1Id != 0) {
            filterTitle1.setText(title1Id);
        }
        if (title2Id != 0) {
            filterTitle2.setText(title2Id);
        }
        if (title3Id != 0) {
            filterTitle3.setText(title3Id);
        }
    }

    public void setLineVisibility(int visibility1, int visibility2, int visibility3) {
        filterLine1.setVisibility(visibility1);
        filterLine2.setVisibility(visibility2);
        filterLine3.setVisibility(visibility3);
    }
}

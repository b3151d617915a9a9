/*
 * Builds a bottom sheet that lists icon pairs and has a cancel text. The constructor inflates the
 * layout and configures the window straight away, while onCreate finds the list and the cancel
 * button and attaches the adapter. setIcons copies the pairs into the dialog's own list and
 * creates the adapter lazily, so it has to run before the first show(), when onCreate hands the
 * adapter to the list. Tapping a row reports its position and the pair's first value to the
 * listener, then dismisses.
 */
package com.melvenix.android.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.adapter.IconGridAdapter;
import com.melvenix.android.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomIconListDialog extends Dialog implements View.OnClickListener {

    /** Dialog的上下文 */
    private Context mContext;

    private View mContentView;

    private ListView mListView;

    private IconGridAdapter adapter;

    /**
     * This is the dialog's own copy, and the adapter shows this same list, so a row position
     * indexes both.
     */
    private List<Pair<Integer, Integer>> iconPairs = new ArrayList<Pair<Integer, Integer>>();

    private IconSelectedListener iconSelectedListener;

    private TextView cancelButton;

    public BottomIconListDialog(Context context) {
        super(context);

        mContext = context;

        // Must come before setContentView, because Android refuses feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_icon_list, null);
        setContentView(mContentView);

        Window window = getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.dialog_bottom);

        // 使其位于窗体底部

        window.setGravity(Gravity.BOTTOM);
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();

        WindowManager.LayoutParams lp = window.getAttributes();
        // The width comes from DensityUtils, so the sheet spans the screen.
        lp.width = DensityUtils.getScreenWidth(mContext);
        window.setAttributes(lp);

        // A transparent window background leaves only the inflated layout visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setIconSelectedListener(IconSelectedListener iconSelectedListener) {
        this.iconSelectedListener = iconSelectedListener;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view is registered with this listener, so every other id falls through
        // unhandled.
        switch (v.getId()) {
        case R.id.tv_cancel:
            dismiss();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListView = (ListView) mContentView.findViewById(R.id.dialog_lv);
        cancelButton = (TextView) mContentView.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (iconSelectedListener != null) {
                    // With position 2, the listener gets iconPairs.get(2).first; the pair's second
                    // value is never passed on.
                    iconSelectedListener.onIconSelected(position, iconPairs.get(position).first);
                }
                // Dismisses after any listener call, and also when no listener is set.
                dismiss();
            }
        });
    }

    public void setIcons(List<Pair<Integer, Integer>> iconPairs){
        if(iconPairs != null){
            // A null argument leaves the list and the adapter untouched, while a non-null one
            // replaces the contents in place.
            this.iconPairs.clear();
            this.iconPairs.addAll(iconPairs);
            if(adapter==null){
                adapter = new IconGridAdapter(mContext);
            }

            // The adapter receives this dialog's list rather than the caller's, so a later change
            // to the caller's list has no effect.
            adapter.setIcons(this.iconPairs);
            adapter.notifyDataSetChanged();
        }
    }

    public interface IconSelectedListener {

        /**
         * iconResId receives the first value of the selected pair.
         */
        public void onIconSelected(int position, int iconResId);
    }
}

package com.welrirex.imagechoose.view.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welrirex.imagechoose.event.ImagePreviewEvent;
import com.welrirex.imagechoose.model.ImageInfo;
import com.welrirex.imagechoose.model.ImageSelection;
import com.welrirex.imagechoose.util.EventBusHolder;
import com.welrirex.imagechoose.view.customview.GalleryViewPager;
import com.welrirex.imagechoose.view.customview.pager.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pictures of "key_data" full size from "key_position"; each can be checked or unchecked
 * (at most "key_max_size"), and done reports the selection (ImagePreviewEvent type 1).
 */
public class ImagePreviewFragment extends BaseFragment {
    private ArrayList<ImageSelection> selections = new ArrayList<>();
    private int maxSize = Integer.MAX_VALUE;
    private boolean original;

    @SuppressWarnings("unchecked")
    public static BaseFragment newInstance(Bundle arguments) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int position = 0;
        if (args != null) {
            if (args.getSerializable("key_data") instanceof ArrayList) {
                selections = (ArrayList<ImageSelection>) args.getSerializable("key_data");
            }
            position = args.getInt("key_position", 0);
            maxSize = args.getInt("key_max_size", Integer.MAX_VALUE);
        }
        List<ImageInfo> infos = new ArrayList<>();
        for (ImageSelection selection : selections) {
            infos.add(selection.imageInfo);
        }
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(0xFF000000);
        final GalleryViewPager pager = new GalleryViewPager(getContext());
        pager.setAdapter(new ImagePagerAdapter(getContext(), infos));
        pager.setCurrentItem(Math.max(0, Math.min(position, infos.size() - 1)));
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(getContext());
        final CheckBox check = new CheckBox(getContext());
        check.setChecked(!selections.isEmpty() && selections.get(pager.getCurrentItem()).checked);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (selections.isEmpty()) {
                    return;
                }
                if (isChecked && !selections.get(pager.getCurrentItem()).checked && checkedCount() >= maxSize) {
                    buttonView.setChecked(false);
                    return;
                }
                selections.get(pager.getCurrentItem()).checked = isChecked;
            }
        });
        pager.addOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                check.setChecked(selections.get(page).checked);
            }
        });
        Button done = new Button(getContext());
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewEvent event = new ImagePreviewEvent();
                event.setEventType(1);
                event.setImageInfoWrappers(selections);
                event.setOriginal(original);
                EventBusHolder.getInstance().post(event);
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        bar.addView(check);
        bar.addView(done);
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        return root;
    }

    private int checkedCount() {
        int count = 0;
        for (ImageSelection selection : selections) {
            if (selection.checked) {
                count++;
            }
        }
        return count;
    }
}

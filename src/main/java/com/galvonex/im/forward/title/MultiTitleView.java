/*
 * Shows several forward targets as a grid of avatars, six to a row. createView must run first,
 * because it inflates the layout and sets up the RecyclerView. showTargets later attaches a
 * ForwardAvatarAdapter to that RecyclerView.
 */
package com.galvonex.im.forward.title;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.im.forward.contract.ForwardTargetView;

import java.util.List;

public class MultiTitleView implements ForwardTargetView {

    private RecyclerView mRecyclerView;
    private ForwardAvatarAdapter adapter;

    @Override
    public void createView(Context context, FrameLayout container) {
        View view = LayoutInflater.from(context).inflate(R.layout.forward_multi_title, container, true);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Six columns, so for example eight targets take two rows: six in the first and two in the
        // second.
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 6));
    }

    @Override
    public void bindTarget(Context context, ForwardTarget target) {

    }

    @Override
    public void showModels(Context context, List<Person> persons) {

    }

    @Override
    public void showTargets(Context context, List<ForwardTarget> targets) {
        // Each call builds a new adapter over the given list and replaces the previous one,
        // instead of updating it in place.
        adapter = new ForwardAvatarAdapter(context, targets);
        mRecyclerView.setAdapter(adapter);
    }
}

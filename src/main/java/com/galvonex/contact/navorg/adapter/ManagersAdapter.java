/*
 * Binds a row that holds a nested, horizontal RecyclerView of the managers from a ManagerListItem.
 * One QuickPersonAdapter is created lazily on the first bind and reused afterwards. Each bind
 * attaches it to the row's inner list and replaces its data with the item's managers, which
 * triggers a full refresh. The Context given to the constructor serves both the inner layout
 * manager and the person adapter.
 */
package com.galvonex.contact.navorg.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.contact.navorg.model.ManagerListItem;

/**
 * 类声明：管理员
 */
public class ManagersAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {

    /**
     * Shared by every managers row this binder binds; null until the first bind.
     */
    QuickPersonAdapter quickAdapter;
    private Context context;

    public ManagersAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object items) {
        bindManagers((ManagersHolder) viewHolder, (ManagerListItem) items);
    }

    protected void bindManagers(@NonNull ManagersHolder holder, @NonNull ManagerListItem item) {
        // The first bind passes the managers to the constructor and then sets them again through
        // setPersons; later binds go only through setPersons.
        if (quickAdapter == null) {
            quickAdapter = new QuickPersonAdapter(item.getManagers(), context);
        }
        holder.managersRecycler.setAdapter(quickAdapter);
        quickAdapter.setPersons(item.getManagers());
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createManagersHolder(inflater, parent);
    }

    @NonNull
    protected ManagersHolder createManagersHolder(@NonNull LayoutInflater inflater,
                                                  @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.act_organstruct_managers, parent, false);
        return new ManagersHolder(view);
    }

    class ManagersHolder extends RecyclerView.ViewHolder {

        RecyclerView managersRecycler;

        public ManagersHolder(View view) {
            super(view);

            managersRecycler = view.findViewById(R.id.mManagersRecyclerView);
            // The layout manager is made once per holder, so a recycled row keeps horizontal
            // scrolling without creating a new one.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            managersRecycler.setLayoutManager(layoutManager);
        }
    }
}

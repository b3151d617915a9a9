/*
 * Drives a drag-to-sort list of group apps with an edit mode for deletions. The working list apps
 * is what the rows show: drags reorder it through onItemMove, and delete buttons remove from it
 * while appending the removed FIDs to deletedFids. originalApps is a snapshot taken by backupApps
 * or setOriApps, which hasChanged compares against and restoreApps rolls back to. Callers read the
 * result as comma-joined FID strings from getSortGroupAppFIDs and getDelGroupAppFIDs.
 */
package com.galvonex.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.ui.activity.ChatAppSortActivityCompat;
import com.galvonex.utils.AppListManager;
import com.galvonex.utils.drag.DragStateListener;
import com.galvonex.utils.drag.OnItemMoveListener;

import java.util.ArrayList;
import java.util.List;

public class AppSortAdapter extends RecyclerView.Adapter implements OnItemMoveListener {

    /**
     * This is the working order that is displayed. The constructor replaces it with the caller's
     * list itself, so edits here show up in that list until setOriApps or restoreApps installs a
     * separate copy.
     */
    private List<GroupAppInfo> apps = new ArrayList<>();
    private Activity activity;
    public boolean editMode = false;
    private List<GroupAppInfo> originalApps = new ArrayList<>();

    public boolean isEditMode() {
        return editMode;
    }

    public List<GroupAppInfo> getApps() {
        return apps;
    }

    private LayoutInflater mInflater;

    public AppSortAdapter(Activity activity, List<GroupAppInfo> apps) {
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        this.apps = apps;
    }

    public void bindApp(AppSortViewHolder holder, int pos) {
        final GroupAppInfo app = apps.get(pos);
        String name = app.getAppName();
        holder.appNameView.setText(name);
        String res = app.getIconUrl();
        // Both image and background are cleared first because an icon may be set through either
        // one, and a recycled holder would otherwise keep the previous app's icon.
        holder.iconView.setImageDrawable(null);
        holder.iconView.setBackgroundDrawable(null);
        // Remote URLs load asynchronously with the default app image as placeholder; any other
        // value is treated as a local drawable name resolved by AppListManager.
        if (res.startsWith("http://") || res.startsWith("https://")) {
            ImageLoader.loadDefaultTransformedImage(MelvenixApplication.getContext(), res, holder.iconView, R.drawable.app_img_app_normal);
            holder.iconView.setTag(res);
        } else {
            try {
                holder.iconView.setBackgroundDrawable(AppListManager.getDrawable(res));
                holder.iconView.setTag(res);
            } catch (Resources.NotFoundException e) {
                holder.iconView.setImageResource(R.drawable.app_img_app_normal);
                holder.iconView.setTag(null);
            }
        }

        // The delete button shows only while editing and only for apps that allow deletion;
        // outside edit mode it is hidden.
        if (editMode) {
            if (app.getIsEnableDel()) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }


        holder.deleteView.setTag(pos);
        holder.deleteView.setTag(R.id.tag_app_sort_fid, app.getGroupAppFID());
        holder.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The app is looked up by identity instead of using pos, because drags reorder the
                // list without rebinding, so the bound position can be stale by the time of the
                // click.
                final int itemPos = apps.indexOf(app);
                final String delFid = (String) v.getTag(R.id.tag_app_sort_fid);
                // FIDs accumulate comma-joined: deleting f1 then f2 gives "f1,f2".
                if (TextUtils.isEmpty(deletedFids)) {
                    deletedFids = delFid;
                } else {
                    deletedFids += "," + delFid;
                }
                apps.remove(itemPos);

                notifyDataSetChanged();
            }
        });


    }

    /**
     * Copies rather than aliases apps, so later moves and removals leave the snapshot intact; a
     * null apps keeps the old snapshot.
     */
    public void backupApps() {
        if (apps != null) {
            originalApps.clear();
            originalApps.addAll(apps);
        }

    }

    public void restoreApps() {
        // After this, apps holds a separate copy of originalApps and no deletions are pending.
        apps = new ArrayList<>(originalApps);
        deletedFids = null;
        notifyDataSetChanged();
    }

    /**
     * Any pending deletion or size difference counts as a change; otherwise FIDs are compared
     * index by index. Example: original [A,B,C] against current [B,A,C] with no deletions differs
     * at index 0 and returns true.
     */
    public boolean hasChanged() {
        // Called only to refresh sortFids; the returned string is not used here.
        getSortGroupAppFIDs();
        if (TextUtils.isEmpty(deletedFids) && apps.size() == originalApps.size()) {
            boolean changed = false;
            for (int i = 0; i < apps.size(); i++) {
                GroupAppInfo app = apps.get(i);
                GroupAppInfo originalApp = originalApps.get(i);
                if (!TextUtils.equals(app.getGroupAppFID(), originalApp.getGroupAppFID())) {
                    changed = true;
                    break;
                }

            }

            return changed;
        } else {
            return true;
        }
    }

    private String deletedFids;

    private String sortFids;

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Remove-then-insert shifts the items in between: moving 0 to 2 in [A,B,C] gives [B,C],
        // then [B,C,A].
        final GroupAppInfo mFrom = apps.get(fromPosition);
        apps.remove(fromPosition);
        apps.add(toPosition, mFrom);

        // Animates the single move without rebinding rows, which is why the delete handler
        // resolves positions by identity.
        notifyItemMoved(fromPosition, toPosition);

    }

    public String getDelGroupAppFIDs() {
        return deletedFids;
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    /**
     * Joins FIDs in the current order, e.g. [A,B] gives "fidA,fidB"; an empty list yields the
     * empty string.
     */
    public String getSortGroupAppFIDs() {
        sortFids = "";
        for (int i = 0; i < apps.size(); i++) {
            GroupAppInfo app = apps.get(i);
            if (i == 0) {
                sortFids = app.getGroupAppFID();
            } else {
                sortFids += "," + app.getGroupAppFID();
            }
        }
        return sortFids;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindApp((AppSortViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppHolder(parent, viewType);
    }

    public AppSortViewHolder createAppHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.drag_sort_item, parent, false);
        return new AppSortViewHolder(v);
    }

    class AppSortViewHolder extends RecyclerView.ViewHolder implements DragStateListener {
        public TextView appNameView;
        public ImageView iconView;
        public ImageView deleteView;

        public AppSortViewHolder(View itemView) {
            super(itemView);
            appNameView = itemView.findViewById(R.id.session_func_item_text);
            iconView = itemView.findViewById(R.id.session_func_item_icon);
            deleteView = itemView.findViewById(R.id.del_btn);

        }

        // Starting a drag switches the sort screen into edit mode
        @Override
        public void onItemSelected() {
            // Only a ChatAppSortActivityCompat host is switched, and only while not already
            // editing, so repeated drags don't re-enter edit mode.
            if (activity instanceof ChatAppSortActivityCompat && !editMode) {
                ((ChatAppSortActivityCompat) activity).enterEditMode();
            }
        }

        @Override
        public void onItemClear() {

        }
    }


    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Installs a fresh list for apps, so the adapter stops sharing the constructor's list, and
     * snapshots the same items as the baseline. It does not notify observers, so the caller must
     * refresh; a null argument changes nothing.
     */
    public void setOriApps(List<GroupAppInfo> oriApps) {
        if (oriApps != null) {
            apps = new ArrayList<>();
            originalApps.clear();
            apps.clear();
            originalApps.addAll(oriApps);

            apps.addAll(oriApps);
        }
    }

}

/*
 * Builds the list-row holder for a numeric view type. This lets one adapter show files, images,
 * people, check-in points, live-stream text and members, reservations and rooms through the common
 * BaseHolder type. Each holder gets the parent for inflation and the click listener; only the two
 * check-in holders are built without the Activity.
 */
package com.melvenix.android.ui.holder;

import android.app.Activity;
import android.view.ViewGroup;

import com.galvonex.checkin.ui.CheckpointViewHolder;
import com.galvonex.checkin.ui.SignGroupViewHolder;

public class HolderFactory {

    // Maps an item view type to the holder that displays it; unknown types give null.
    public static BaseHolder createHolder(Activity act, ViewGroup parent, int viewType, BaseHolder.OnFileItemClickListener listener) {
        // Starts as null, so a type outside 0 to 14 (for example 15 or -1) matches no case and
        // returns null.
        BaseHolder holder = null;
        // Each case value must match the view type the adapter reports for that item kind.
        // Renumbering a case sends those items to a different holder and layout.
        switch (viewType) {
            case 0:
                holder = new ChatFileHolder(act, parent, listener);
                break;

            case 1:
                holder = new ImageChooseHolder(act, parent, listener);
                break;

            case 2:
                holder = new FileListHolder(act, parent, listener);
                break;

            case 3:
                holder = new ImageGridHolder(act, parent, listener);
                break;

            // Types 4 and 5 come from the check-in package, and their constructors take no
            // Activity.
            case 4:
                holder = new CheckpointViewHolder(parent, listener);
                break;

            case 5:
                holder = new SignGroupViewHolder(parent, listener);
                break;

            case 6:
                holder = new GroupFileHolder(act, parent, listener);
                break;

            case 7:
                holder = new PersonGridHolder(act, parent, listener);
                break;

            case 8:
                holder = new ColleagueHolder(act, parent, listener);
                break;

            case 9:
                holder = new LiveTextHolder(act, parent, listener);
                break;

            case 10:
                holder = new LiveMemberHolder(act, parent, listener);
                break;

            // Type 11 is a second person-grid holder that binds meeting members (MemberItem)
            // instead of the layout used by type 7.
            case 11:
                holder = new PersonGridHolder2(act, parent, listener);
                break;
            case 12:
                holder = new ReservationHolder(act, parent, listener);
                break;
            case 13:
                holder = new AvRoomHolder(act, parent, listener);
                break;
            case 14:
                holder = new MemberHolder(act, parent, listener);
                break;
        }
        return holder;
    }
}

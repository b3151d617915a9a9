package com.galvonex.meeting.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.scan.SignIn;
import com.hqy.yzj.R;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.RoomItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;


@RunWith(RobolectricTestRunner.class)
public class RoomListActivityTest {

    /** The meeting bar's room list opens with the open rooms it is handed. */
    @Test
    public void theOpenRoomsAreListed() throws Exception {
        Activity chat = SignIn.as("13800000001", "alice123");
        XVoiceGroup voice = new XVoiceGroup();
        voice.channelId = "ch-1";
        voice.title = "Weekly sales";
        XVoiceGroup second = new XVoiceGroup();
        second.channelId = "ch-2";
        second.title = "Design review";
        ArrayList<BaseItem> rooms = new ArrayList<>();
        rooms.add(new RoomItem(voice, null));
        rooms.add(new RoomItem(second, null));
        RoomListActivity.launch(chat, rooms);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        RoomListActivity list = Robolectric.buildActivity(RoomListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rv = (RecyclerView) list.findViewById(R.id.room_list_rv);
        assertEquals(2, rv.getAdapter().getItemCount());
    }
}

/*
 * Row model for one member of an audio meeting. It holds the member, mute and raised-hand flags
 * derived from a mic status, and a scaled volume. The previous volume is kept so a view can
 * compare the two latest readings.
 */
package com.melvenix.android.ui.filemodel;

import com.galvonex.meeting.audio.request.AudioSessionController;
import com.galvonex.meeting.common.member.MeetingMember;

public class AudioMemberItem extends BaseItem{
    private int previousVolume ;//上一次的声音大小
    private int volume;

    private MeetingMember member;

    private boolean handUp;
    private boolean muted;

    public AudioMemberItem(MeetingMember member, AudioSessionController.MicStatus status){
        this.member = member;
        volume = 0;
        previousVolume = 0;
        setStatus(status);
    }

    public MeetingMember getMember() {
        return member;
    }

    public int getPreviousVolume() {
        return previousVolume;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isHandUp(){
        return handUp;
    }

    /**
     * Maps a mic status onto the two flags, and a raised hand always counts as muted. A null
     * status throws from the enum switch.
     */
    public void setStatus(AudioSessionController.MicStatus status) {
        switch (status){
            case STATUS_SPEAK:
                muted = false;
                handUp = false;
                break;
            case STATUS_MUTE:
                muted = true;
                handUp = false;
                break;
            case STATUS_HANDUP:
                muted = true;
                handUp = true;
                break;
        }
    }

    // 记录上次音量，并按比例缩小新的音量
    public void updateVolume(int volume) {
        previousVolume = this.volume;
        // Divides by 2.5 in floating point and truncates, so 100 becomes 40 and 7 becomes 2.
        this.volume = (int)(volume * 1.0 / 2.5);
    }

    @Override
    public int getItemType() {
        return 7;
    }

}

/*
 * Enumerates the stages of a video connection, from request to rejected or closed.
 */
package com.galvonex.meeting.video.bean;

/**
 * 连线状态
 */

public enum VideoStatus {
    STATUS_VIDEO_REQUEST, STATUS_VIDEO_CONNECTING, STATUS_VIDEO_CONNECTED, STATUS_VIDEO_REJECT, STATUS_VIDEO_CLOSED
}

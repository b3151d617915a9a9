/*
 * Four stage constants; ordinal() follows the declared order shoot, showPhoto, makeVideo,
 * completeVideo.
 */
package com.galvonex.camera.capture;

/**
 * 拍摄流程中的各个阶段
 */
public enum CaptureStep {
    shoot,

    showPhoto,

    makeVideo,

    completeVideo

}

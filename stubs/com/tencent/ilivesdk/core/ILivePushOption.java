// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; the options of a live push (kept only).
package com.tencent.ilivesdk.core;

public class ILivePushOption {
    public enum Encode {
        HLS, RTMP, HLS_AND_RTMP
    }

    public enum RecordFileType {
        NONE, RECORD_HLS, RECORD_FLV, RECORD_HLS_FLV, RECORD_MP4, RECORD_HLS_MP4, RECORD_FLV_MP4, RECORD_HLS_FLV_MP4
    }

    private Encode encode = Encode.HLS;
    private RecordFileType recordFileType = RecordFileType.NONE;
    private String channelName;
    private String channelDesc;

    public ILivePushOption encode(Encode encode) {
        this.encode = encode;
        return this;
    }

    public ILivePushOption setRecordFileType(RecordFileType type) {
        this.recordFileType = type;
        return this;
    }

    public ILivePushOption channelName(String name) {
        this.channelName = name;
        return this;
    }

    public ILivePushOption channelDesc(String desc) {
        this.channelDesc = desc;
        return this;
    }
}

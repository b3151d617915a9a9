// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; the link quality (loss rates in 1/10000).
package com.tencent.ilivesdk.tools.quality;

public class ILiveQualityData {
    private final int sendLossRate;
    private final int recvLossRate;

    public ILiveQualityData(int sendLossRate, int recvLossRate) {
        this.sendLossRate = sendLossRate;
        this.recvLossRate = recvLossRate;
    }

    public int getSendLossRate() {
        return sendLossRate;
    }

    public int getRecvLossRate() {
        return recvLossRate;
    }
}

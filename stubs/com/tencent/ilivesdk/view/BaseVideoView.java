// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; a view that would render a member's video; here it stays empty.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.View;

public class BaseVideoView extends View {
    public enum BaseRenderMode {
        SCALE_TO_FIT, BLACK_TO_FILL
    }

    private BaseRenderMode sameDirectionRenderMode = BaseRenderMode.SCALE_TO_FIT;
    private BaseRenderMode diffDirectionRenderMode = BaseRenderMode.SCALE_TO_FIT;

    public BaseVideoView(Context context) {
        super(context);
    }

    public void setSameDirectionRenderMode(BaseRenderMode mode) {
        sameDirectionRenderMode = mode;
    }

    public void setDiffDirectionRenderMode(BaseRenderMode mode) {
        diffDirectionRenderMode = mode;
    }
}

/*
 * Maps a bridge action name to a new handler bound to the given activity. "startSignFeedback"
 * builds a SignFeedbackHandler, and any other name returns null.
 */
package com.dornemex.xuntong.lightapp.runtime.bridge;

import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;

/**
 * BaseBridgeHandler 的工厂类
 */
 @Deprecated
 public class BridgeHandlerFactory {
    /**
     * 创建handler
     */
    public static BaseBridgeHandler createHandler(LightAppActivity activity, String action) {
		BaseBridgeHandler handler;
		// A null action throws NullPointerException here, because a string switch calls hashCode
		// on it.
		switch (action) {
            case "startSignFeedback":
                handler = new SignFeedbackHandler(activity);
                break;
			default:
				handler = null;
		}
    	
        return  handler;
    }
}

/*
 * Carries the integer navigation bar style value sent from a JavaScript call.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.request.IProguardKeeper;

import lombok.Data;

@Data
public class ChangeNavBarStyleJsData implements IProguardKeeper {
    private int style;
}

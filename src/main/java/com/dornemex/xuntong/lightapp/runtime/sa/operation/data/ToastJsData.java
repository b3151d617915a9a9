/*
 * Carries the single message string of a JavaScript toast request.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.request.IProguardKeeper;

import lombok.Data;

@Data
public class ToastJsData implements IProguardKeeper {
    private String message;
}

package com.galvonex.domain;

import com.galvonex.request.IProguardKeeper;

/**
 * The app centre's header case (read by Gson; no field is read by the app yet).
 */
public class HeadCaseBean implements IProguardKeeper {
}

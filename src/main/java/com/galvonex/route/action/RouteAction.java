package com.galvonex.route.action;

import android.content.Context;
import android.os.Bundle;

/**
 * Interface for all non-activity-based actions.
 */
public interface RouteAction {
    /**
     * Receives the full url, query included, so implementations can read their own parameters from
     * it.
     */
    void handle(Context context, String url, String callbackId, Bundle extras);
}

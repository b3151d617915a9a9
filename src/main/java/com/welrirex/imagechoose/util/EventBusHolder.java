package com.welrirex.imagechoose.util;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The image picker's event bus: one Otto bus for its screens and presenters (handlers are
 * marked with com.squareup.otto.Subscribe).
 */
public final class EventBusHolder {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY, "imagechoose");

    private EventBusHolder() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}

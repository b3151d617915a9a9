package com.galvonex.route;

import com.galvonex.framework.router.RouteProvider;
import com.galvonex.route.handler.ActionRouter;
import com.galvonex.route.handler.ActivityRouter;
import com.galvonex.route.handler.LightAppCenterRouter;
import com.galvonex.route.handler.NativePageRouter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's route handlers, handed to RouteBuilder.init at start.
 */
public class RouteTable implements Iterable<RouteProvider> {

    private final List<RouteProvider> providers = new ArrayList<>();

    public RouteTable() {
        providers.add(new ActivityRouter());
        providers.add(new NativePageRouter());
        providers.add(new LightAppCenterRouter());
        providers.add(new ActionRouter());
    }

    @Override
    public Iterator<RouteProvider> iterator() {
        return providers.iterator();
    }
}

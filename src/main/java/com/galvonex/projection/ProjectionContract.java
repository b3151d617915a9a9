package com.galvonex.projection;

import java.util.List;

/**
 * Screen projection: the presenter searches for and connects to casting devices, the view lists
 * them with their connection state.
 */
public interface ProjectionContract {

    interface Presenter {
        void start();

        void selectDevice(com.hpplay.model.DeviceInfo2 device);

        boolean isConnected();

        void toggleConnect();

        void disconnect();

        void startSearch();

        void handleResult(boolean state);
    }

    interface View2 {
        void showDevices(List<com.hpplay.model.DeviceInfo2> devices);

        void clearDevices();

        void onDeviceStateChanged(com.hpplay.model.DeviceInfo2 device, ProjectionState2 state);

        void showSearchState(boolean searching);

        void showToast(String message);

        void showConfirmDialog(String message);
    }
}

package com.galvonex.agenda.model;

import com.galvonex.request.IProguardKeeper;

import java.util.List;

/**
 * Top-level upload payload. The field names device and list become the JSON keys.
 */
public class AgendaParentBean implements IProguardKeeper {
    private DeviceBean device;//设备信息。
    private List<AgendaEventBean> list;//日程list

    public DeviceBean getDevice() {
        return device;
    }

    public List<AgendaEventBean> getList() {
        return list;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public void setList(List<AgendaEventBean> list) {
        this.list = list;
    }
}

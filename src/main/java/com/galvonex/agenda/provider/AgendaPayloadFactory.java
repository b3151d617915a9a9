package com.galvonex.agenda.provider;

import com.google.gson.Gson;
import com.galvonex.agenda.model.AgendaEventBean;
import com.galvonex.agenda.model.AgendaParentBean;
import com.galvonex.agenda.model.CalendarBean;
import com.galvonex.agenda.model.DeviceBean;
import com.galvonex.utils.DeviceInfo2;
import com.galvonex.utils.DeviceInfoUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaPayloadFactory {


    /**
     * primaryCalendar must be non-null. Its account name is sent as the device account.
     */
    public static AgendaParentBean createParentBean(CalendarBean primaryCalendar, List<AgendaEventBean> list) {
        String modelName = DeviceInfoUtils.getDeviceName();
        String udid = DeviceInfo2.getInstance().getDeviceId();
        String androidInitTime = primaryCalendar.getAccountName();
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setDeviceAccount(androidInitTime);
        deviceBean.setDeviceId(udid);
        deviceBean.setDeviceType(modelName);

        AgendaParentBean agendaParentBean = new AgendaParentBean();
        agendaParentBean.setDevice(deviceBean);
        agendaParentBean.setList(list);

        return agendaParentBean;
    }

    /**
     * Returns null for a null bean. Field names in the JSON come from the bean fields via Gson.
     */
    public static JSONObject toJson(AgendaParentBean parentBean) throws JSONException {
        JSONObject jsonObject = null;
        if (parentBean != null) {
            String json = new Gson().toJson(parentBean);
            jsonObject = new JSONObject(json);
        }
        return jsonObject;
    }

}

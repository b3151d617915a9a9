package com.dornemex.eas.eclite.message.openapi.operation.params;

import java.io.Serializable;
import java.util.List;

/**
 * The apps that can take an action (the "data" of GetActionUnderTakerResp, read by Gson): each
 * with its app id, name, icon and the extras handed on when its address is fetched.
 */
public class GetActionUnderTakerParams implements Serializable {

    public List<UnderTaker> undertakers;

    public static class UnderTaker implements Serializable {
        public String appId;
        public String name;
        public String icon;
        public String extras;
    }
}

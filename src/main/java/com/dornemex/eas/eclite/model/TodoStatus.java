package com.dornemex.eas.eclite.model;

import java.io.Serializable;

public class TodoStatus implements Serializable {

    public static final String FROM_PUBACC = "pubacc";
    public static final String FROM_OTHER = "other";


    public String msgId;
    //0:未读 非0:消息类型
    public int readStatus = 0;
    public int todoStatus = 0; //待办状态
    public String msgFrom = FROM_OTHER; // pubacc:公共号; other:个人/群

    public TodoStatus() {
    }

    @Override
    public boolean equals(Object o) {
        // Two instances match by msgId only; with a null msgId it falls back to identity. hashCode
        // is not overridden to match.
        if (o instanceof TodoStatus && msgId != null) {
            return msgId.equals(((TodoStatus) o).msgId);
        }
        return super.equals(o);
    }
}

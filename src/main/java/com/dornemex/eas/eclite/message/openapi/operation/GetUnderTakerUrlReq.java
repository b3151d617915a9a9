/*
 * Request for an undertaker URL. getParams sends id, sn and extras as named parameters, and init
 * fixes mode 1 and the endpoint path. Hand-written accessors and value-based equals, hashCode and
 * toString compare and print these three fields.
 */
package com.dornemex.eas.eclite.message.openapi.operation;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class GetUnderTakerUrlReq extends BaseRequest {
    private String mId;
    private String sn;
    private String extras;

    @Override
    public Header[] getParams() {
        return Header.withHeader("id", mId)
                .withHeader("sn", sn)
                .withHeader("extras", extras)
                .build();
    }

    @Override
    public void init() {
        setMode(1);
        setTypeAndPath(3, "openapi/client/v1/intent/getundertakerurl");
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    /**
     * Lets a subclass refuse equality. equals calls this on the other object, so both sides must
     * accept each other and the relation stays symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof GetUnderTakerUrlReq;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetUnderTakerUrlReq)) return false;
        GetUnderTakerUrlReq other = (GetUnderTakerUrlReq) o;
        // The check runs on the other object, so a subclass that overrides canEqual is never equal
        // to a plain GetUnderTakerUrlReq from either side.
        if (!other.canEqual(this)) return false;
        String id = this.getId();
        String otherId = other.getId();
        // Two nulls count as equal, and a null against a value is unequal. Only these three own
        // fields are compared; inherited BaseRequest state is not looked at.
        if (id == null ? otherId != null : !id.equals(otherId)) {
            return false;
        }
        String sn = this.getSn();
        String otherSn = other.getSn();
        if (sn == null ? otherSn != null : !sn.equals(otherSn)) {
            return false;
        }
        String extras = this.getExtras();
        String otherExtras = other.getExtras();
        if (extras == null ? otherExtras != null : !extras.equals(otherExtras)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result*59 plus its hash, with 43 standing for null. With all
        // three null the result is ((1*59+43)*59+43)*59+43 = 357642.
        int PRIME = 59;
        int result = 1;
        String id = this.getId();
        result = result * PRIME + (id == null ? 43 : id.hashCode());
        String sn = this.getSn();
        result = result * PRIME + (sn == null ? 43 : sn.hashCode());
        String extras = this.getExtras();
        result = result * PRIME + (extras == null ? 43 : extras.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Values are read through the getters, so the printed values are the same ones equals
        // compares.
        return "GetUnderTakerUrlReq(mId=" + this.getId() + ", mSn=" + this.getSn() + ", mExtras=" + this.getExtras() + ")";
    }
}

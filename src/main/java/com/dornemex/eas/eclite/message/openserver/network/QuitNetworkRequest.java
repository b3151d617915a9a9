/*
 * Signed streaming request to openaccess/user/quitNetwork that sends the network id in a JSON body
 * and no extra params. Equality and hashing depend only on the network id, so two requests for the
 * same id compare equal and hash alike.
 */
package com.dornemex.eas.eclite.message.openserver.network;

import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 退出
 */

public class QuitNetworkRequest extends SignedRequest {

    private String mNetworkId;


    @Override
    public Header[] getParams() {
        // No params are supplied here; the id travels only in the JSON body.
        return new Header[0];
    }

    @Override
    public JSONObject getJsonBody() throws Exception {

        JSONObject json = new JSONObject();
        json.put("networkId", mNetworkId);
        return json;

    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/user/quitNetwork");

    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    public QuitNetworkRequest() {
    }

    /**
     * Keeps equals symmetric with subclasses: both objects must accept each other before the ids
     * are compared.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof QuitNetworkRequest;
    }


    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof QuitNetworkRequest)) return false;
        final QuitNetworkRequest other = (QuitNetworkRequest) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$mNetworkId = this.getNetworkId();
        final Object other$mNetworkId = other.getNetworkId();
        // Two null ids count as equal; otherwise String.equals decides.
        if (this$mNetworkId == null ? other$mNetworkId != null : !this$mNetworkId.equals(other$mNetworkId))
            return false;
        return true;
    }

    public String getNetworkId() {
        return this.mNetworkId;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $mNetworkId = this.getNetworkId();
        // With a null id the hash is 1*59+43 = 102; otherwise it is 59 plus the id's hash.
        result = result * PRIME + ($mNetworkId == null ? 43 : $mNetworkId.hashCode());
        return result;
    }

    public void setNetworkId(String mNetworkId) {
        this.mNetworkId = mNetworkId;
    }

    @Override
    public String toString() {
        return "QuitTeamRequest(mNetworkId=" + this.getNetworkId() + ")";
    }
}

/*
 * Sets an open app's authorization scope for a company. Callers fill the private fields through
 * the setters, and getJsonBody then maps them to wire keys. The id lists travel as single strings,
 * not arrays. equals and hashCode compare the same eight fields, so two requests with identical
 * settings are equal and hash alike.
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.SignedRequest;

/**
 * 修改开放应用的授权范围
 */
public class OpenAppAuthRequest2 extends SignedRequest {
    private int auto;
    private String openType;
    private String orgIds;
    private String mAppId;
    private String mEId;
    private String personIds;
    private String roleIds;
    private int mState;

    /**
     * The prefixed fields go out under plain keys: mEId as "eid", mAppId as "appId" and mState as
     * "state". With org.json, putting a null value removes the key, so unset string fields are
     * left out of the body. The int fields default to 0 and are always sent.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        object.put("openType", openType);
        object.put("eid", mEId);
        object.put("appId", mAppId);
        object.put("orgIds", orgIds);
        object.put("personIds", personIds);
        object.put("roleIds", roleIds);
        object.put("state", mState);
        object.put("auto", auto);
        return object;
    }

    @Override
    public void init() {
        this.setMode(2);
        this.setTypeAndPath(3, "openaccess/lightapp/setOpenAppAuth");
    }

    /**
     * equals calls other.canEqual(this), so a subclass that overrides this can refuse to equal a
     * plain instance. This keeps equality symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof OpenAppAuthRequest2;
    }

    /**
     * Each step multiplies by 59 and adds the field's hash, using 43 for null. For example, a null
     * openType turns the starting 1 into 1*59+43 = 102. Int overflow simply wraps around, which is
     * harmless because only consistency with equals matters here. The ints are added as they are.
     */
    @Override
    public int hashCode() {
        int result = 1;
        int result1 = result * 59 + (this.openType == null ? 43 : this.openType.hashCode());
        result1 = result1 * 59 + (this.mEId == null ? 43 : this.mEId.hashCode());
        result1 = result1 * 59 + (this.mAppId == null ? 43 : this.mAppId.hashCode());
        result1 = result1 * 59 + (this.orgIds == null ? 43 : this.orgIds.hashCode());
        result1 = result1 * 59 + (this.personIds == null ? 43 : this.personIds.hashCode());
        result1 = result1 * 59 + (this.roleIds == null ? 43 : this.roleIds.hashCode());
        result1 = result1 * 59 + this.mState;
        result1 = result1 * 59 + this.auto;
        return result1;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public void setOrgIds(String orgIds) {
        this.orgIds = orgIds;
    }

    /**
     * This setter and setEId and setState write the m-prefixed fields, which getJsonBody reads.
     */
    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public void setEId(String id) {
        this.mEId = id;
    }

    public void setPersonIds(String personIds) {
        this.personIds = personIds;
    }

    public void setRoleIds(String roleIds) {
        this.roleIds = roleIds;
    }

    public void setState(int state) {
        this.mState = state;
    }

    /**
     * The fields are checked in the same order hashCode uses them. Any mismatch returns false at
     * once, and two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof OpenAppAuthRequest2)) {
            return false;
        } else {
            OpenAppAuthRequest2 other = (OpenAppAuthRequest2) o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Breaking out of a labeled block means that field matched. Falling through to the
                // return inside the block means it did not.
                label83:
                {
                    Object this$openType = this.openType;
                    Object other$openType = other.openType;
                    if (this$openType == null) {
                        if (other$openType == null) {
                            break label83;
                        }
                    } else if (this$openType.equals(other$openType)) {
                        break label83;
                    }
                    return false;
                }

                // This uses the same null-safe rule as the labeled blocks, written as direct early
                // returns instead.
                Object this$eId = this.mEId;
                Object other$eId = other.mEId;
                if (this$eId == null) {
                    if (other$eId != null) {
                        return false;
                    }
                } else if (!this$eId.equals(other$eId)) {
                    return false;
                }

                label69:
                {
                    Object this$appId = this.mAppId;
                    Object other$appId = other.mAppId;
                    if (this$appId == null) {
                        if (other$appId == null) {
                            break label69;
                        }
                    } else if (this$appId.equals(other$appId)) {
                        break label69;
                    }

                    return false;
                }

                label62:
                {
                    Object this$orgIds = this.orgIds;
                    Object other$orgIds = other.orgIds;
                    if (this$orgIds == null) {
                        if (other$orgIds == null) {
                            break label62;
                        }
                    } else if (this$orgIds.equals(other$orgIds)) {
                        break label62;
                    }

                    return false;
                }

                label55:
                {
                    Object this$personIds = this.personIds;
                    Object other$personIds = other.personIds;
                    if (this$personIds == null) {
                        if (other$personIds == null) {
                            break label55;
                        }
                    } else if (this$personIds.equals(other$personIds)) {
                        break label55;
                    }

                    return false;
                }

                label48:
                {
                    Object this$roleIds = this.roleIds;
                    Object other$roleIds = other.roleIds;
                    if (this$roleIds == null) {
                        if (other$roleIds == null) {
                            break label48;
                        }
                    } else if (this$roleIds.equals(other$roleIds)) {
                        break label48;
                    }

                    return false;
                }

                // state and auto are primitives, so they are compared with != and not equals.
                if (this.mState != other.mState) {
                    return false;
                } else if (this.auto != other.auto) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }
}

/*
 * Turns the data array of an organization lookup into OrgDetail objects, each with an id,
 * orgInfoId and name, and collects them in a list read through getOrgDetails. OrgDetail has value
 * equality over those three fields, a matching hashCode and a toString that prints all three.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据orgId列表寻找公司名称
 */
public class OrgDetailResponse extends BaseResponse {
    /**
     * Created empty up front, so getOrgDetails never returns null; each decode adds to this list
     * rather than replacing it.
     */
    private List<OrgDetail> orgDetails = new ArrayList<>();
    @Override
    protected void decodeBody(JSONObject body) throws Exception {
        JSONArray datas = body.optJSONArray("data");
        // A missing or non-array data value leaves the list unchanged.
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                OrgDetail detail = new OrgDetail();
                // getJSONObject throws if an element is not an object, and the entries added
                // before it stay in the list.
                JSONObject data = datas.getJSONObject(i);
                // Missing keys become empty strings, not null.
                String id = data.optString("id");
                String orgInfoId = data.optString("orgInfoId");
                String name = data.optString("name");
                detail.setId(id);
                detail.setName(name);
                detail.setOrgInfoId(orgInfoId);
                orgDetails.add(detail);
            }
        }

    }

    public class OrgDetail{
        private String   mId;
        private String   mOrgInfoId;
        private String   mName;

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }

        public String getOrgInfoId() {
            return mOrgInfoId;
        }

        public void setOrgInfoId(String orgInfoId) {
            mOrgInfoId = orgInfoId;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        /**
         * Lets a subclass refuse equality with a plain OrgDetail; equals calls it on the other
         * object so the relation stays symmetric.
         */
        protected boolean canEqual(Object other) {
            return other instanceof OrgDetail;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof OrgDetail)) {
                return false;
            }
            OrgDetail other = (OrgDetail) o;
            if (!other.canEqual(this)) {
                return false;
            }
            String id = getId();
            String otherId = other.getId();
            // Null-safe compare: two nulls match, but a null never matches a non-null value.
            if (id == null ? otherId != null : !id.equals(otherId)) {
                return false;
            }
            String orgInfoId = getOrgInfoId();
            String otherOrgInfoId = other.getOrgInfoId();
            if (orgInfoId == null ? otherOrgInfoId != null : !orgInfoId.equals(otherOrgInfoId)) {
                return false;
            }
            String name = getName();
            String otherName = other.getName();
            if (name == null ? otherName != null : !name.equals(otherName)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds each field in with the multiplier 59 and uses 43 for a null, so objects that
            // are equal under equals get the same hash. With all three fields null: 1*59+43=102,
            // 102*59+43=6061, 6061*59+43=357642.
            int result = 1;
            String id = getId();
            result = result * 59 + (id == null ? 43 : id.hashCode());
            String orgInfoId = getOrgInfoId();
            result = result * 59 + (orgInfoId == null ? 43 : orgInfoId.hashCode());
            String name = getName();
            result = result * 59 + (name == null ? 43 : name.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // A null field prints as the word null.
            return "GetOrgDetailResponse.OrgDetail(mId=" + getId() + ", mOrgInfoId=" + getOrgInfoId() + ", mName=" + getName()
                    + ")";
        }
    }
    public List<OrgDetail> getOrgDetails() {
        return orgDetails;
    }
}

/*
 * Carries a check-in configuration, with a success flag, code and error message around a data
 * part, and makes the whole tree Parcelable so it can be put into a Parcel and rebuilt from it.
 * Writing starts at the top bean, which writes success and code and then hands data to
 * writeParcelable. DataBean writes its scalars and then its wifi and GPS set lists, and each list
 * entry writes its own fields. Reading goes through each type's CREATOR, which calls the Parcel
 * constructor; that constructor must consume values in exactly the order writeToParcel produced
 * them, since a Parcel holds no field names.
 */
package com.galvonex.checkin.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * com.galvonex.checkin.data
 * 考勤配置
 */
public class CheckinSignConfigNetBean implements Parcelable {

    private boolean success;
    private Object errorMessage;
    private int code;
    private DataBean data;


    /**
     * The only constructor, so Java adds no implicit no-argument one; instances come from CREATOR,
     * a subclass or this package. errorMessage is never read here, so after a round trip it is
     * null.
     */
    protected CheckinSignConfigNetBean(Parcel in) {
        success = in.readByte() != 0;
        code = in.readInt();
        // Reads data last, as writeToParcel writes it.
        data = in.readParcelable(DataBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the boolean as byte 1 or 0; the constructor treats any non-zero byte as true.
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeInt(code);
        // writeParcelable records data's class name before its fields, which is why the
        // constructor passes DataBean's class loader to readParcelable; a null data is written as
        // such and read back as null.
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up a public static field with exactly the name CREATOR to rebuild a
     * Parcelable, so it must keep this name.
     */
    public static final Creator<CheckinSignConfigNetBean> CREATOR = new Creator<CheckinSignConfigNetBean>() {
        @Override
        public CheckinSignConfigNetBean createFromParcel(Parcel in) {
            return new CheckinSignConfigNetBean(in);
        }

        @Override
        public CheckinSignConfigNetBean[] newArray(int size) {
            return new CheckinSignConfigNetBean[size];
        }
    };

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(Object errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Parcelable {

        private String configId;
        private String matchPrefer;
        private boolean needPhotoInner;
        private String tips;
        private boolean crmVip;
        /**
         * extraRange and the four long settings below accept any value, negative included, and
         * read 0 when never set.
         */
        private int extraRange;
        private long refreshInterval;
        private long refreshDistance;
        private long listRefreshInterval;
        private long signInInterval;
        private boolean openExtraPicture;
        /**
         * Both the constructor and writeToParcel handle this list, after the wifi set list.
         */
        private List<GpsAttendanceSetsBean> gpsAttendanceSets;
        private List<WifiAttendanceSetsBean> wifiAttendanceSets;


        /**
         * The wifi set list is carried through the parcel, followed by the GPS set list.
         */
        protected DataBean(Parcel in) {
            // read order mirrors writeToParcel
            configId = in.readString();
            matchPrefer = in.readString();
            tips = in.readString();
            needPhotoInner = in.readByte() != 0;
            openExtraPicture = in.readByte() != 0;
            crmVip = in.readByte() != 0;
            extraRange = in.readInt();
            refreshInterval = in.readLong();
            refreshDistance = in.readLong();
            // signInInterval comes before listRefreshInterval here and in writeToParcel, the
            // reverse of their declaration order; since both are longs, swapping them on one side
            // only would exchange the two values with no error.
            signInInterval = in.readLong();
            listRefreshInterval = in.readLong();
            // writeTypedList writes -1 for a null list and createTypedArrayList turns that back
            // into null, so a null list stays null rather than becoming empty; entries are rebuilt
            // through each bean's CREATOR.
            wifiAttendanceSets = in.createTypedArrayList(WifiAttendanceSetsBean.CREATOR);
            gpsAttendanceSets = in.createTypedArrayList(GpsAttendanceSetsBean.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any new field must be written here and read in the constructor at the same position;
            // tips is written before the three booleans even though it is declared after
            // needPhotoInner.
            dest.writeString(configId);
            dest.writeString(matchPrefer);
            dest.writeString(tips);
            // needPhotoInner, openExtraPicture and crmVip go out in that order, each as one byte.
            dest.writeByte((byte) (needPhotoInner ? 1 : 0));
            dest.writeByte((byte) (openExtraPicture ? 1 : 0));
            dest.writeByte((byte) (crmVip ? 1 : 0));
            dest.writeInt(extraRange);
            dest.writeLong(refreshInterval);
            dest.writeLong(refreshDistance);
            dest.writeLong(signInInterval);
            dest.writeLong(listRefreshInterval);
            dest.writeTypedList(wifiAttendanceSets);
            dest.writeTypedList(gpsAttendanceSets);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Found by readParcelable through the class loader the top bean passes.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        public String getConfigId() {
            return configId;
        }

        public void setConfigId(String configId) {
            this.configId = configId;
        }

        public String getMatchPrefer() {
            return matchPrefer;
        }

        public void setMatchPrefer(String matchPrefer) {
            this.matchPrefer = matchPrefer;
        }

        public boolean isNeedPhotoInner() {
            return needPhotoInner;
        }

        public void setNeedPhotoInner(boolean needPhotoInner) {
            this.needPhotoInner = needPhotoInner;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public boolean isCrmVip() {
            return crmVip;
        }

        public void setCrmVip(boolean crmVip) {
            this.crmVip = crmVip;
        }

        public int getExtraRange() {
            return extraRange;
        }

        public void setExtraRange(int extraRange) {
            this.extraRange = extraRange;
        }

        public long getRefreshInterval() {
            return refreshInterval;
        }

        public void setRefreshInterval(long refreshInterval) {
            this.refreshInterval = refreshInterval;
        }

        public long getRefreshDistance() {
            return refreshDistance;
        }

        public void setRefreshDistance(long refreshDistance) {
            this.refreshDistance = refreshDistance;
        }

        public long getListRefreshInterval() {
            return listRefreshInterval;
        }

        public void setListRefreshInterval(long listRefreshInterval) {
            this.listRefreshInterval = listRefreshInterval;
        }

        public long getSignInInterval() {
            return signInInterval;
        }

        public void setSignInInterval(long signInInterval) {
            this.signInInterval = signInInterval;
        }

        public boolean isOpenExtraPicture() {
            return openExtraPicture;
        }

        public void setOpenExtraPicture(boolean openExtraPicture) {
            this.openExtraPicture = openExtraPicture;
        }

        public List<GpsAttendanceSetsBean> getGpsAttendanceSets() {
            return gpsAttendanceSets;
        }

        public void setGpsAttendanceSets(List<GpsAttendanceSetsBean> gpsAttendanceSets) {
            this.gpsAttendanceSets = gpsAttendanceSets;
        }

        public List<WifiAttendanceSetsBean> getWifiAttendanceSets() {
            return wifiAttendanceSets;
        }

        public void setWifiAttendanceSets(List<WifiAttendanceSetsBean> wifiAttendanceSets) {
            this.wifiAttendanceSets = wifiAttendanceSets;
        }

        /**
         * One GPS set: a point as lng and lat doubles, an int offset, a double distance and a
         * feature string; no range check is made on any of them.
         */
        public static class GpsAttendanceSetsBean implements Parcelable {

            private double lng;
            private double lat;
            private int offset;
            private double distance;
            private String feature;


            protected GpsAttendanceSetsBean(Parcel in) {
                // lng is read before lat, as writeToParcel writes them; both are doubles, so
                // changing the order on one side only would swap the coordinates without failing.
                lng = in.readDouble();
                lat = in.readDouble();
                offset = in.readInt();
                distance = in.readDouble();
                // A null feature is written and read back as null by writeString and readString.
                feature = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeDouble(lng);
                dest.writeDouble(lat);
                dest.writeInt(offset);
                dest.writeDouble(distance);
                dest.writeString(feature);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Passed to createTypedArrayList by DataBean to rebuild each GPS entry.
             */
            public static final Creator<GpsAttendanceSetsBean> CREATOR = new Creator<GpsAttendanceSetsBean>() {
                @Override
                public GpsAttendanceSetsBean createFromParcel(Parcel in) {
                    return new GpsAttendanceSetsBean(in);
                }

                @Override
                public GpsAttendanceSetsBean[] newArray(int size) {
                    return new GpsAttendanceSetsBean[size];
                }
            };

            public double getLng() {
                return lng;
            }

            public void setLng(double lng) {
                this.lng = lng;
            }

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public int getOffset() {
                return offset;
            }

            public void setOffset(int offset) {
                this.offset = offset;
            }

            public double getDistance() {
                return distance;
            }

            public void setDistance(double distance) {
                this.distance = distance;
            }

            public String getFeature() {
                return feature;
            }

            public void setFeature(String feature) {
                this.feature = feature;
            }
        }

        /**
         * One wifi set holding an ssid and a bssid string, parcelled in that order.
         */
        public static class WifiAttendanceSetsBean implements Parcelable {

            private String ssid;
            private String bssid;


            protected WifiAttendanceSetsBean(Parcel in) {
                ssid = in.readString();
                bssid = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(ssid);
                dest.writeString(bssid);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Passed to createTypedArrayList by DataBean to rebuild each wifi entry.
             */
            public static final Creator<WifiAttendanceSetsBean> CREATOR = new Creator<WifiAttendanceSetsBean>() {
                @Override
                public WifiAttendanceSetsBean createFromParcel(Parcel in) {
                    return new WifiAttendanceSetsBean(in);
                }

                @Override
                public WifiAttendanceSetsBean[] newArray(int size) {
                    return new WifiAttendanceSetsBean[size];
                }
            };

            public String getSsid() {
                return ssid;
            }

            public void setSsid(String ssid) {
                this.ssid = ssid;
            }

            public String getBssid() {
                return bssid;
            }

            public void setBssid(String bssid) {
                this.bssid = bssid;
            }
        }
    }
}

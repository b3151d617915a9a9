package com.galvonex.checkin;

import android.support.annotation.NonNull;

import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.location.LocationCallback;
import com.galvonex.location.LocationData;
import com.galvonex.location.LocationRequest;

/**
 * Converts raw location results into KDLocation, so subclasses only ever handle the domain type.
 */
public abstract class LocationResultHandler implements LocationCallback {

    protected abstract void onLocationResolved(@NonNull LocationRequest requester, @NonNull KDLocation location);

    /**
     * Final, so subclasses cannot skip the conversion. Every field is copied before
     * onLocationResolved runs.
     */
    @Override
    public final void onLocationResult(@NonNull LocationRequest requester, @NonNull LocationData result) {
        KDLocation location = new KDLocation(result.getLatitude(),
                result.getLongitude());
        location.setProvince(result.getProvince());
        location.setCity(result.getCity());
        location.setDistrict(result.getDistrict());
        location.setStreet(result.getStreet());
        location.setFeatureName(result.getFeatureName());
        location.setAddress(result.getAddress());
        location.setDirection(result.getDirection());
        onLocationResolved(requester, location);
    }
}

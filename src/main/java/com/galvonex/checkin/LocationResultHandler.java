/*
 * Adapts the location library's success callback to the check-in domain type: each LocationResult
 * is copied into a KDLocation holding the coordinates and address parts. The KDLocation is then
 * handed to the subclass hook together with the client that produced it.
 */
package com.galvonex.checkin;

import android.support.annotation.NonNull;

import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.location.LocationCallback;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationResult;

public abstract class LocationResultHandler implements LocationCallback {

    /**
     * Subclass hook that only ever receives the converted KDLocation and never the raw
     * LocationResult, so subclasses depend only on the domain type.
     */
    protected abstract void onLocationReceived(@NonNull LocationClient client, @NonNull KDLocation location);

    /**
     * Final, so subclasses cannot skip the conversion. Every field is copied before
     * onLocationReceived runs.
     */
    @Override
    public final void onLocationSuccess(@NonNull LocationClient client, @NonNull LocationResult result) {
        KDLocation location = new KDLocation(result.getLatitude(),
                result.getLongitude());
        location.setProvince(result.getProvince());
        location.setCity(result.getCity());
        location.setDistrict(result.getDistrict());
        location.setStreet(result.getStreet());
        location.setFeatureName(result.getFeatureName());
        location.setAddress(result.getAddress());
        location.setDirection(result.getDirection());
        onLocationReceived(client, location);
    }
}

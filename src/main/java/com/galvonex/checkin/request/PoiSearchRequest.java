/*
 * Searches for places near a point through the map place-search endpoint and returns them as
 * KDLocation objects with a count. A caller builds the URL with one of the createUrl helpers and
 * passes it to the constructor. parseExtras reads the count from the reply into poiCount, and
 * parse turns the array of places into locations and copies poiCount into the result. Since the
 * two steps share poiCount, parse reports the right count only after parseExtras has run on the
 * same reply.
 */
package com.galvonex.checkin.request;

import com.amap.api.maps2d.model.LatLng;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearchRequest extends ApiRequest<PoiSearchRequest.PoiSearchResult> {

    /**
     * Shared by parseExtras and parse. It is 0 until parseExtras sets it, and optInt also gives 0
     * when count is missing.
     */
    private int poiCount;

    public static String createUrl(LatLng latlng, int size, int page, String key) {
        // The location is "lat,lng", and the radius and output format are fixed at 500 and json.
        // For (30.5, 114.3), size 20, page 1 and keyword cafe, the path ends with
        // location=30.5,114.3&page_size=20&page_index=1&keyword=cafe&radius=500&output=json.
        String _url = String.format("/maprest/c/map/place-search?location=%s&page_size=%s&page_index=%s&keyword=%s&radius=%s&output=%s", latlng.latitude + "," + latlng.longitude, size, page, key, 500, "json");
        _url = UrlHelper.getFullUrl(_url);
        return _url;
    }

    public static String createUrl(KDLocation loc, int size, int page, String key) {
        // Same URL as the LatLng form, "lat,lng".
        String _url = String.format("/maprest/c/map/place-search?location=%s&page_size=%s&page_index=%s&keyword=%s&radius=%s&output=%s", loc.getLatitude() + "," + loc.getLongitude(), size, page, key, 500, "json");
        _url = UrlHelper.getFullUrl(_url);
        return _url;
    }

    public PoiSearchRequest(String url, RequestCallback<PoiSearchResult> callback) {
        super(0, url, callback);
    }

    @Override
    protected void parseExtras(String raw) throws JsonParseException2 {
        try {
            // Here raw is read as a JSON object, whereas parse reads its raw as a JSON array.
            JSONObject json = new JSONObject(raw);
            poiCount = json.optInt("count");
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }

    @Override
    protected PoiSearchResult parse(String raw) throws JsonParseException2 {
        PoiSearchResult res = new PoiSearchResult();
        try {
            List<KDLocation> locations = new ArrayList<>();
            // A body that is not an array throws JSONException, which is surfaced as
            // JsonParseException2.
            JSONArray jArray = new JSONArray(raw);
            for (int i = 0; i < jArray.length(); ++i) {
                KDLocation loc = new KDLocation();

                JSONObject o = jArray.getJSONObject(i);
                // Each place needs a location object; a lat or lng missing inside it becomes NaN
                // through optDouble.
                loc.setLongitude(o.optJSONObject("location").optDouble("lng"));
                loc.setLatitude(o.optJSONObject("location").optDouble("lat"));

                loc.setProvince(o.optString("province"));
                loc.setCity(o.optString("city"));
                loc.setDistrict(o.optString("district"));
                loc.setStreet(o.optString("street"));

                // The place title becomes the feature name and address becomes the address;
                // missing strings become empty.
                loc.setFeatureName(o.optString("title"));
                loc.setAddress(o.optString("address"));

                locations.add(loc);

            }
            res.setLocations(locations);
            res.setPoiCount(poiCount);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }

        return res;
    }

    /**
     * A plain holder filled by parse. locations is empty when the reply array is empty, and
     * poiCount is set separately, so it need not equal the list size.
     */
    public static class PoiSearchResult {
        private List<KDLocation> locations;

        private int poiCount;

        public int getPoiCount() {
            return poiCount;
        }

        public void setLocations(List<KDLocation> locations) {
            this.locations = locations;
        }

        public List<KDLocation> getLocations() {
            return locations;
        }

        public void setPoiCount(int poiCount) {
            this.poiCount = poiCount;
        }
    }
}

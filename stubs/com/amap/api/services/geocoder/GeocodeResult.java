// Stand-in for the AMap search SDK (com.amap.api.services, the old v3 API): the map vendor's search
// service cannot be reached here; the answer of a geocoding (address to point).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

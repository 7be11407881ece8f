// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeResult: only a parameter type of
// GeocodeSearch.OnGeocodeSearchListener; the code never geocodes forwards, so nothing creates one.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

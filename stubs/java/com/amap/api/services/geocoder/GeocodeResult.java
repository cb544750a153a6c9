// Stand-in for the AMap search SDK's GeocodeResult: it only appears in the listener's
// onGeocodeSearched, which this stand-in never calls.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

// Stand-in for the AMap search SDK's AMapException: the checked exception that the
// GeocodeSearch and PoiSearch constructors declare. This stand-in never throws it.
package com.amap.api.services.core;

public class AMapException extends Exception {
}

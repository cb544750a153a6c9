// Stand-in for the AMap navigation SDK's AMapServiceAreaInfo: only passed through AMapNaviListener, never sent.
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
}

// Stand-in for the AMap map SDK's AMapException: the checked exception AMapNavi.getInstance declares.
package com.amap.api.maps;

public class AMapException extends Exception {
}

// Stand-in for the AMap navigation SDK's AMapCarInfo: keeps the car's plate number.
package com.amap.api.navi.model;

public class AMapCarInfo {
    private String carNumber;

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }
}

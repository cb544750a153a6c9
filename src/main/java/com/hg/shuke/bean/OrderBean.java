/*
 * Plain holder for one finished order. It carries the route ends, the times, the distance and the
 * charge, plus its own copy of the pricing it was charged under: starting price, unit price, toll
 * and starting length. Money fields are in fen and distance is in metres, but startingLength is in
 * kilometres. showDate only says whether a list row shows the date.
 */
package com.hg.shuke.bean;

/**
 * OrderBean.订单信息
 *
 */
public class OrderBean {

    // id
    private int id;

    // 创建时间：毫秒
    private long createTime;

    // 开始时间：毫秒
    private long startTime;

    // 结束时间：毫秒
    private long endTime;

    // 起点地址
    private String startAddress;

    // 终点地址
    private String endAddress;

    // 起点纬度
    private double sLat;

    // 起点经度
    private double sLng;

    // 终点纬度
    private double eLat;

    // 终点经度
    private double eLng;

    // 里程：单位（米）
    private double distance;

    // 金额：单位（分）
    private long money;

    // 起步价：单位（分）
    private int startingPrice;

    // 单价：单位（分）
    private int price;

    // 过路费：单位（分）
    private int passMoney;

    // 起步里程：单位（公里）
    private double startingLength;

    // 日期：yyyy-MM-dd
    private String date;

    // 列表中是否显示日期
    private boolean showDate = true;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    /**
     * The accessors keep the field names as written, so they read getsLat, setsLat, geteLat and so
     * on, not getSLat.
     */
    public double getsLat() {
        return sLat;
    }

    public void setsLat(double sLat) {
        this.sLat = sLat;
    }

    public double getsLng() {
        return sLng;
    }

    public void setsLng(double sLng) {
        this.sLng = sLng;
    }

    public double geteLat() {
        return eLat;
    }

    public void seteLat(double eLat) {
        this.eLat = eLat;
    }

    public double geteLng() {
        return eLng;
    }

    public void seteLng(double eLng) {
        this.eLng = eLng;
    }

    /**
     * In metres, so 12345.0 is 12.345 km; compare it with startingLength only after converting,
     * because 3.5 km is 3500 m.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Total charge in fen, held as a long while the price parts are int; 1234 fen is 12.34 yuan.
     */
    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    /**
     * The starting price in fen as recorded on the order, so a later change to the rule does not
     * alter past orders: 1000 is 10.00 yuan.
     */
    public int getStartingPrice() {
        return startingPrice;
    }

    public void setStartingPrice(int startingPrice) {
        this.startingPrice = startingPrice;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPassMoney() {
        return passMoney;
    }

    /**
     * Toll in fen; 50 is 0.50 yuan.
     */
    public void setPassMoney(int passMoney) {
        this.passMoney = passMoney;
    }

    /**
     * In kilometres, unlike distance: 3.5 means the first 3.5 km.
     */
    public double getStartingLength() {
        return startingLength;
    }

    public void setStartingLength(double startingLength) {
        this.startingLength = startingLength;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isShowDate() {
        return showDate;
    }

    /**
     * Defaults to true, so an order shows its date unless it is set to false.
     */
    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }
}

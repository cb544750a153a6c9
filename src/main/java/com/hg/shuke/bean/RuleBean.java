/*
 * Holds one pricing rule: a starting price and a unit price as longs in fen, a starting length, an
 * id and a title. The defaults are zero and an empty title, so an unset rule prices everything at
 * zero.
 */
package com.hg.shuke.bean;

/**
 * RuleBean.规则信息
 *
 */
public class RuleBean {

    // 起步价：单位（分）
    private long startingPrice = 0;

    // 单价：单位（分）
    private long price = 0;

    // 起步里程
    private double startingLength = 0;

    // id
    private Integer id;

    // 标题
    private String title = "";


    public long getStartingPrice() {
        return startingPrice;
    }

    public void setStartingPrice(long startingPrice) {
        this.startingPrice = startingPrice;
    }


    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public double getStartingLength() {
        return startingLength;
    }

    public void setStartingLength(double startingLength) {
        this.startingLength = startingLength;
    }

    /**
     * Boxed so a rule can have no id; RuleListViewAdapter compares it with Objects.equals for that
     * reason.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

/*
 * Holds one user's name, plate number, phone and chosen rule id, as SKApplication.init loads them
 * from user_info.
 */
package com.hg.shuke.bean;

/**
 * UserInfoBean.用户信息
 *
 */
public class UserInfoBean {

    // 姓名
    private String name;

    // 车牌号
    private String carNumber;

    // 手机号
    private String phone;

    // 使用的规则id，null 表示未设置
    private Integer ruleId;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Boxed Integer, so null means no rule is chosen, apart from any real id.
     */
    public Integer getRuleId() {
        return ruleId;
    }

    public void setRuleId(Integer ruleId) {
        this.ruleId = ruleId;
    }
}

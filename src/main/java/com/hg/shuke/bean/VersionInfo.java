/*
 * Pairs the installed app's version code and name with update details: the note, the package
 * address, whether the update is compulsory and whether a newer version exists. SKApplication.init
 * fills only the code and name.
 */
package com.hg.shuke.bean;

/**
 * VersionInfo.版本信息
 *
 */
public class VersionInfo {

    // 版本号
    private long versionCode;

    // 版本名
    private String versionName;

    // 更新说明
    private String message;

    // 安装包地址
    private String apkUrl;

    // 是否强制更新
    private boolean compulsion;

    // 是否有新版本
    private boolean hasNew;


    /**
     * A long so it can hold getLongVersionCode's value on Android P and later.
     */
    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public boolean isCompulsion() {
        return compulsion;
    }

    public void setCompulsion(boolean compulsion) {
        this.compulsion = compulsion;
    }

    /**
     * False until something sets it, so no newer version is assumed.
     */
    public boolean isHasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }
}

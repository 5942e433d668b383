/*
 * Holds a snapshot of device, OS, build and app facts as a serializable value object. It offers
 * only setters, so a collector fills it field by field and the whole object is written out at
 * once. Any field that is never set keeps its default, null for strings and 0 for numbers, and a
 * reader cannot tell that default apart from a real zero.
 */
package com.tallatix.util;

import java.io.Serializable;

/**
 * What DeviceInfoCollector gathers about the device; stored as the file "device_info".
 */
public class DeviceInfo implements Serializable {

    /**
     * Fixed at 1 so that a stored object stays readable after fields are added; changing a field's
     * type, or this number, makes reading an older file fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String androidId;
    private String androidAdid;
    private String imei;
    private String imsi;
    private String mac;
    /**
     * MCC and MNC are held as int, so an MNC written with a leading zero, such as 05, becomes 5
     * and its digit count is lost.
     */
    private int mcc;
    private int mnc;
    private int osVersion;
    private String osVersionName;
    private int apkVersion;
    private String apkVersionName;
    private int otaVersion;
    private int screenWidth;
    private int screenHeight;
    private float screenSize;
    private String memoryTotal;
    private String kernelVersion;
    private String productBrand;
    private String productName;
    private String productModel;
    private String fingerPrint;
    private String buildDate;
    private String serialNumber;
    private String buildId;

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAndroidAdid(String androidAdid) {
        this.androidAdid = androidAdid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setOsVersion(int osVersion) {
        this.osVersion = osVersion;
    }

    public void setOsVersionName(String osVersionName) {
        this.osVersionName = osVersionName;
    }

    public void setApkVersion(int apkVersion) {
        this.apkVersion = apkVersion;
    }

    public void setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
    }

    public void setOtaVersion(int otaVersion) {
        this.otaVersion = otaVersion;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenSize(float screenSize) {
        this.screenSize = screenSize;
    }

    public void setMemoryTotal(String memoryTotal) {
        this.memoryTotal = memoryTotal;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public void setProductBrand(String productBrand) {
        this.productBrand = productBrand;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }
}

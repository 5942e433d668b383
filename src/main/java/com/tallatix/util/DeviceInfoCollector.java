/*
 * Gathers device identifiers, OS and app versions, screen and memory facts, and build properties
 * into one DeviceInfo, all during construction. The constructor resets to a fresh DeviceInfo, runs
 * collectDeviceInfo with any exception discarded, then notifies the listener. Because the object
 * was just reset it is never null there, so the listener is called even after a failed collection
 * and may receive a partly filled object. System services and package data come from
 * ADSDK.getContext(). The constructor's context is used only to save the result through DeviceUtil
 * under "device_info". Build properties come from SystemPropertyReader.
 */
package com.tallatix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tallatix.ad.ADSDK;
import com.tallatix.ad.LogUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class DeviceInfoCollector {

    private final Context context;
    private final DeviceInfoListener listener;
    private DeviceInfo deviceInfo;
    private String deviceTag = null;

    /**
     * Returns the object filled during construction. It is non-null once the constructor has run.
     */
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public DeviceInfoCollector(Context context, DeviceInfoListener listener) {
        this.context = context;
        this.listener = listener;
        resetDeviceInfo();
        // Discarding failures lets construction always finish and the listener still fire.
        try {
            collectDeviceInfo();
        } catch (Exception e) {
        }
        if (deviceInfo != null) {
            notifyListener(deviceInfo);
        }
    }

    private void resetDeviceInfo() {
        deviceInfo = new DeviceInfo();
    }

    /**
     * Locals start at "" or -1, so a failed read leaves that marker in the result. Each risky
     * group of reads has its own try, so one failure does not stop the rest. Display metrics and
     * the setters are not wrapped, so a failure there reaches the constructor and skips the file
     * save.
     */
    private void collectDeviceInfo() {
        String osVersionName;
        String androidId = "";
        String androidAdid = "";
        String mac = "";
        int mcc = -1;
        int mnc = -1;
        String imei = "";
        String imsi = "";
        int osVersion = -1;
        int apkVersion = -1;
        int ota = -1;
        String apkVersionName = "";
        LogUtil.d("getting device info");
        try {
            androidId = Settings.Secure.getString(ADSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            osVersion = android.os.Build.VERSION.SDK_INT;
            // If getting the MAC address throws, for example for a missing permission, imei is
            // never read and stays "". androidId and osVersion keep the values already read.
            try {
                TelephonyManager tm = (TelephonyManager) ADSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                final WifiManager wifiManager = (WifiManager) ADSDK.getContext().getSystemService(Context.WIFI_SERVICE);
                mac = (wifiManager.getConnectionInfo().getMacAddress());
                imei = tm.getDeviceId();
            } catch (Exception e) {

            }
        } catch (Exception e) {
            // Reached only when the outer block throws outside the inner try. mac and osVersion go
            // back to their unset values.
            mac = "";
            osVersion = -1;
        }

        osVersionName = android.os.Build.VERSION.RELEASE;
        try {
            PackageManager manager = ADSDK.getContext().getPackageManager();
            // Version code and name of the running app's own package.
            PackageInfo info = manager.getPackageInfo(ADSDK.getContext().getPackageName(), 0);
            if (info != null) {
                apkVersion = info.versionCode;
                apkVersionName = info.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int width;
        int height;
        float sWidth;
        float sHeight;
        float screenSize = 0;


        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) ADSDK.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        // Physical size in inches is pixels divided by dots per inch, and screenSize is the
        // diagonal rounded to a whole number. For example, 1080x1920 at 400 dpi gives 2.7 and 4.8,
        // sqrt(7.29 + 23.04) ≈ 5.51, so the result is 6.
        sWidth = dm.widthPixels / dm.xdpi;
        sHeight = dm.heightPixels / dm.ydpi;
        screenSize = Math.round(Math.sqrt(Math.pow(sWidth, 2.0) + Math.pow(sHeight, 2)));

        String memTotal = "";
        BufferedReader memTotalReader = null;
        try {

            // Only the first line of /proc/meminfo is read, which on Linux is the MemTotal line.
            // For example, "MemTotal:  2048000 kB" splits on ':' into a value that trims to
            // "2048000 kB", unit included.
            FileInputStream fis = new FileInputStream("/proc/meminfo");
            memTotalReader = new BufferedReader(new InputStreamReader(fis));
            String memLine = memTotalReader.readLine();//读取的是第一行
            String[] memParts;
            if (!TextUtils.isEmpty(memLine) && (memParts = memLine.split(":")).length > 1
                    && !TextUtils.isEmpty(memParts[1])) {
                memTotal = (memParts[1]).trim();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped FileInputStream.
            if (memTotalReader != null) {
                try {
                    memTotalReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Each property is null when reflective access to system properties is unavailable.
        String productBrand = SystemPropertyReader.getProperty("ro.product.brand");
        String productName = SystemPropertyReader.getProperty("ro.product.name");
        String productModel = SystemPropertyReader.getProperty("ro.product.model");
        String buildFinger = SystemPropertyReader.getProperty("ro.build.fingerprint");
        String buildDate = SystemPropertyReader.getProperty("ro.build.date");
        String serialno = SystemPropertyReader.getProperty("ro.serialno");

        deviceInfo.setAndroidId(androidId);
        deviceInfo.setAndroidAdid(androidAdid);
        deviceInfo.setImei(imei);
        deviceInfo.setImsi(imsi);
        deviceInfo.setMac(mac);
        deviceInfo.setMcc(mcc);
        deviceInfo.setMnc(mnc);
        deviceInfo.setOsVersion(osVersion);
        deviceInfo.setOsVersionName(osVersionName);
        deviceInfo.setApkVersion(apkVersion);
        deviceInfo.setApkVersionName(apkVersionName);
        deviceInfo.setOtaVersion(ota);
        deviceInfo.setScreenWidth(width);
        deviceInfo.setScreenHeight(height);
        deviceInfo.setScreenSize(screenSize);
        deviceInfo.setMemoryTotal(memTotal);
        deviceInfo.setKernelVersion("");
        deviceInfo.setProductBrand(productBrand);
        deviceInfo.setProductName(productName);
        deviceInfo.setProductModel(productModel);
        deviceInfo.setFingerPrint(buildFinger);
        deviceInfo.setBuildDate(buildDate);
        deviceInfo.setSerialNumber(serialno);
        // Build id holds the screen resolution, for example "1080x1920", not a ro.build value.
        deviceInfo.setBuildId(width + "x" + height);

        // The save happens only after every setter above has run.
        DeviceUtil.writeObjectToFile(context, "device_info", deviceInfo);
    }

    private void notifyListener(DeviceInfo deviceInfo) {
        if (listener != null) {
            listener.onDeviceInfo(deviceInfo);
        }
    }

    /**
     * Called once, synchronously, from the constructor on the constructing thread.
     */
    public static interface DeviceInfoListener {
        public void onDeviceInfo(DeviceInfo deviceInfo);
    }
}

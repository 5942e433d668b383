/*
 * Reports device, build and app details and network state from the application context, through
 * one lazily created instance. Telephony lookups return "unknown" for null or empty answers and an
 * empty string when the lookup throws. Package lookups fall back to -1 or "unknown".
 */
package com.tallatix.foundation.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class DeviceInfo {

    private final Context appContext;

    private DeviceInfo(Context context) {
        // Keeps the application context, so the long-lived instance does not hold on to the
        // caller's context.
        appContext = context.getApplicationContext();
    }

    private static DeviceInfo instance;

    /**
     * Created on the first call from AppContextProvider's context; later calls return that same
     * instance.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo(AppContextProvider.getAppContext());
        }
        return instance;
    }

    private static String cachedValue;

    public String getDeviceId() {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            if (deviceId == null || deviceId.length() == 0) {
                deviceId = "unknown";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public String getSubscriberId() {
        String subscriberId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = telephonyManager.getSubscriberId();
            if (subscriberId == null || subscriberId.length() == 0) {
                subscriberId = "unknown";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscriberId;
    }

    public String getBrand() {
        // Spaces become underscores, so "A B" returns "A_B".
        return Build.BRAND.replaceAll(" ", "_");
    }

    public String getModel() {
        return Build.MODEL.replaceAll(" ", "_");
    }

    public int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public int getVersionCode() {
        // -1 is returned when there is no package manager or when the app's own package is not
        // found.
        int versionCode = -1;
        PackageManager packageManager = appContext.getPackageManager();
        if (packageManager != null) {
            try {
                versionCode = packageManager.getPackageInfo(appContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return versionCode;
    }

    public String getVersionName() {
        // "unknown" survives only when the lookup fails; a found package returns its versionName
        // as is.
        String versionName = "unknown";
        PackageManager packageManager = appContext.getPackageManager();
        if (packageManager != null) {
            try {
                versionName = packageManager.getPackageInfo(appContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    public boolean isNetworkConnected() {
        final ConnectivityManager connMgr = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }
}

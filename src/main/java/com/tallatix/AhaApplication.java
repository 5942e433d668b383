/*
 * Holds the app-wide state. onCreate stores this object in a static field, starts the lifecycle
 * watcher, the context provider, the ad SDK and analytics, and then sends the login. getInstance
 * and getAppContext give that stored object to the other classes. Every request starts from the
 * map that getBaseParams builds from the device info, the stored sid and the current sequence. The
 * login answer arrives later and fills deviceId, so code that reads deviceId before then sees 0.
 */
package com.tallatix;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.tallatix.ad.ADSDK;
import com.tallatix.foundation.callback.RequestCallback;
import com.tallatix.foundation.http.AppContextProvider;
import com.tallatix.foundation.http.DeviceInfo;
import com.tallatix.model.DiyResModel;
import com.tallatix.model.ResponseModel;
import com.tallatix.net.LoginRequest;
import com.tallatix.util.AppState;
import com.tallatix.util.PrefsHelper;
import com.tallatix.util.TaskChecker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AhaApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance and getAppContext return null before that.
     */
    private static AhaApplication instance;

    /**
     * Id the server gives this device at login; 0 until the login answer arrives.
     */
    public static int deviceId;

    /**
     * Set in onCreate and null before it; other classes read it through the static field.
     */
    public static FirebaseAnalytics analytics;

    /**
     * Set from the "show_theme" pref by ResListActivity; sent as showTheme=!themeHidden.
     */
    public boolean themeHidden;

    /**
     * ARGB_8888 takes four bytes per pixel, so a 1080x1920 bitmap needs 1080*1920*4 = 8,294,400
     * bytes.
     */
    public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * The DIY template handed to DiyEditActivity (from the list, the splash or a push).
     */
    public DiyResModel diyResModel;

    public static AhaApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls below, so any of them that calls getAppContext gets this
        // object rather than null.
        instance = this;
        registerActivityLifecycleCallbacks(new TaskChecker());
        AppContextProvider.init(this);
        ADSDK.init(this);
        analytics = FirebaseAnalytics.getInstance(this);
        // Started last, and onCreate returns without waiting for the answer.
        login();
    }

    /**
     * Params every request starts from: the device identity, the session id and the session
     * sequence. A new map on every call, since requests add their own params to it.
     */
    public HashMap<String, Object> getBaseParams() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("imei", deviceInfo.getDeviceId());
        params.put("imsi", deviceInfo.getSubscriberId());
        params.put("brand", deviceInfo.getBrand());
        params.put("model", deviceInfo.getModel());
        params.put("sdkInt", deviceInfo.getSdkInt());
        params.put("versionCode", deviceInfo.getVersionCode());
        params.put("versionName", deviceInfo.getVersionName());
        // Holds an empty string when no sid has been stored yet.
        params.put("sid", PrefsHelper.getString(this, "sid", ""));
        // Read each time a map is built, so each map carries the sequence current at that moment.
        params.put("sequence", AppState.sequence);
        return params;
    }

    /**
     * Logs the device in; the answer's result holds the deviceId the other requests send.
     */
    private void login() {
        new LoginRequest().send(new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseModel model = new ResponseModel();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    model.code = jsonObject.getInt("code");
                    model.message = jsonObject.getString("message");
                    model.result = jsonObject.getString("result");
                    // deviceId changes only on a successful code; a failing code keeps the earlier
                    // value, which is 0 on a first run.
                    if (model.success()) {
                        deviceId = new JSONObject(model.result).getInt("deviceId");
                    }
                } catch (JSONException e) {
                    // A malformed answer is printed and dropped, and deviceId stays unchanged.
                    e.printStackTrace();
                }
            }

            // A failed login leaves deviceId as it was, and nothing here sends the login again.
            @Override
            public void onError() {
            }
        });
    }
}

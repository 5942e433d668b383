/*
 * Screen that shows the installed version name and links to a protocol page, and runs an update
 * check when it is created. The check posts this package's name and version code. The reply then
 * shows either a latest-version message or the newer version's name. In the second case the result
 * text becomes tappable and opens a store listing.
 */
package com.tallatix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.foundation.callback.RequestCallback;
import com.tallatix.foundation.http.BooleanCallback;
import com.tallatix.foundation.http.DeviceInfo;
import com.tallatix.model.ResponseModel;
import com.tallatix.net.VersionCheckRequest;
import com.tallatix.util.AppUtils;
import com.google.gson.Gson;

import diy.photo.editor.frame.live.wallpaper.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements OnClickListener {
    private TextView versionText;
    private RelativeLayout facebookLayout;
    private TextView protocolText;
    private TextView checkResultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        initTitleBar();
        // The check starts only after initViews, because the reply handler writes into
        // checkResultText, which is found there.
        checkUpdate();
    }

    protected void initViews() {
        checkResultText = (TextView) findViewById(R.id.about_tv_check_result);
        versionText = (TextView) findViewById(R.id.about_tv_currentversion);
        versionText.setText(getVersionName());
        facebookLayout = (RelativeLayout) findViewById(R.id.about_ly_facebook);
        facebookLayout.setOnClickListener(this);
        protocolText = (TextView) findViewById(R.id.about_tv_protocol);
        protocolText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ProtocolActivity.class);
            }
        });
    }

    private void initTitleBar() {
        findViewById(R.id.titlebar_bt_navigate).setOnClickListener(this);
        TextView titlebarTitle = (TextView) findViewById(R.id.titlebar_tv_title);
        titlebarTitle.setText(getResources().getString(R.string.about));
        findViewById(R.id.titlebar_bt_share).setVisibility(View.GONE);
    }

    /**
     * Only the title bar's navigate button has a case here, and it closes the screen through
     * finishWithAnimation; clicks from other views that register this listener do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_bt_navigate:
                finishWithAnimation();
                break;
        }
    }


    private int getVersionCode() {
        return DeviceInfo.getInstance().getVersionCode();
    }


    public String getVersionName() {
        return DeviceInfo.getInstance().getVersionName();
    }

    /**
     * The request carries resourceType 4 together with this package's name and the version code
     * from DeviceInfo; the reply is handled asynchronously in the callback below.
     */
    private BooleanCallback checkUpdate() {
        VersionCheckRequest request = new VersionCheckRequest();
        int versionCode = getVersionCode();
        HashMap<String, Object> params = new HashMap<>();
        params.put("resourceType", 4);
        params.put("pkgName", getPackageName());
        params.put("versionCode", versionCode);
        request.addParams(params);
        return request.send(new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                Gson gson = new Gson();
                Log.i("lwp_diy", "content\uff1a" + content);
                ResponseModel responseModel = gson.fromJson(content, ResponseModel.class);
                // An unsuccessful response changes nothing, so checkResultText keeps whatever it
                // already showed.
                if (responseModel.success()) {
                    String resultJson = responseModel.result;
                    // An empty result body counts as no update, the same as hasNew 0.
                    if (TextUtils.isEmpty(resultJson)) {
                        checkResultText.setText(getString(R.string.lastst_version));
                    } else {
                        try {

                            JSONObject result = new JSONObject(resultJson);
                            // Missing keys default to 0, so a result without hasNew also shows the
                            // latest-version text; for example, {"hasNew":1,"verName":"2.0"} shows
                            // the new-version string followed by 2.0.
                            int hasNew = result.optInt("hasNew", 0);
                            int verCode = result.optInt("verCode", 0);
                            String verName = result.optString("verName");
                            if (hasNew == 0) {
                                checkResultText.setText(getString(R.string.lastst_version));
                            } else {
                                checkResultText.setText(getString(R.string.about_new_version) + verName);
                                checkResultText.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.openStore(AboutActivity.this, "market://details?id=com.example.wallpaper");
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed result is only logged, and the text stays unchanged.
                            e.printStackTrace();
                        }

                    }
                }
            }

            // Request failures are ignored, so no message about the check appears.
            @Override
            public void onError() {

            }
        });
    }

}

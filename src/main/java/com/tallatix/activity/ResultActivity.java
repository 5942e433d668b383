/*
 * Shows resources related to the one passed in the launch extras, followed by recommended
 * resources, in a two-column grid with full-width section headers. The screen is built only when
 * the extras carry the launch flag, in onCreate or again in onNewIntent; otherwise the window is
 * just made transparent. Loading is a fixed chain: loadMateData hands off to loadRecommendData
 * whenever its request answers. The mateFailed flag set in the first step tells the second whether
 * to replace or append to the shared results list, and whether to show the server error. A
 * connectivity receiver restarts the chain when the network returns.
 */
package com.tallatix.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tallatix.AhaApplication;
import com.tallatix.activity.adapter.ResultAdapter;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.InterstitialAd;
import com.tallatix.foundation.callback.RequestCallback;
import com.tallatix.foundation.http.BooleanCallback;
import com.tallatix.model.ResDetailMode;
import com.tallatix.model.ResMode;
import com.tallatix.model.ResponseModel;
import com.tallatix.net.MateRequest;
import com.tallatix.net.TagResRequest;
import com.tallatix.receiver.NetWorkReceiver;
import com.tallatix.util.AppUtils;
import com.tallatix.util.EventTracker;
import com.tallatix.util.NetworkUtil;
import com.tallatix.widget.DividerGridItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import diy.photo.editor.frame.live.wallpaper.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结果页
 */

public class ResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The resource this screen is about. When it is null, both requests are sent without
     * parameters.
     */
    private ResDetailMode detail;
    private ResultAdapter adapter;
    private TextView errorText;
    private boolean networkAvailable;
    /**
     * The same list instance is rendered by the adapter; loads change it in place and then notify
     * the adapter.
     */
    private List<ResMode> results = Collections.synchronizedList(new ArrayList<ResMode>());
    private boolean pending = false;
    private boolean stopped;
    /**
     * Set when the related request errors, answers an error code or returns no items. The
     * recommendation step uses it to decide whether to clear the list and whether to show the
     * server error.
     */
    private boolean mateFailed = false;
    private NetWorkReceiver networkReceiver;
    private boolean errorShown = false;  // 是否显示错误文字
    private boolean launched;
    private FrameLayout adContainer;
    /**
     * Set when the related request is sent. The recommendation callback subtracts it, so the
     * tracked load time covers both requests.
     */
    private long requestStartTime;
    private InterstitialAd interstitialAd;
    private AppAd appAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The boolean extra is read under the key as spelled. Without it, nothing below runs: no
        // views, receiver or requests are set up.
        if (bundle != null && bundle.getBoolean("lauch")) {
            launched = true;
            getWindow().getDecorView().setBackgroundColor(Color.WHITE);
            setContentView(R.layout.activity_result);
            detail = bundle.getParcelable("param_name");
            networkAvailable = NetworkUtil.isNetworkAvailable(AhaApplication.getInstance());
            initRecyclerView();
            initButtons();
            registerNetworkReceiver();
            // Starts the request chain. initAd runs after setContentView because it looks up the
            // ad container in the layout.
            loadMateData();
            initAd();
        } else {
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that getIntent below returns the new extras rather than the
        // launch ones.
        setIntent(intent);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        launched = true;
        // The layout is replaced, so the grid and buttons are wired again below. The results list
        // itself is kept and handed to the new adapter.
        setContentView(R.layout.activity_result);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, the previous detail stays in use.
            detail = bundle.getParcelable("param_name");
        }
        networkAvailable = NetworkUtil.isNetworkAvailable(AhaApplication.getInstance());
        initRecyclerView();
        initButtons();
        // One receiver serves every intent; a later intent keeps the registered one.
        if (networkReceiver == null) {
            registerNetworkReceiver();
        }
        loadMateData();
        initAd();
    }

    private void initButtons() {
        findViewById(R.id.result_iv_back).setOnClickListener(this);
        findViewById(R.id.result_iv_more).setOnClickListener(this);
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetWorkReceiver();
        networkReceiver.setListener(new NetWorkReceiver.NetworkStateListener() {
            @Override
            public void onConnected() {
                if (networkAvailable) {
                    return;
                }
                networkAvailable = true;
                // A reconnect restarts the whole chain, which first hides any visible error text.
                loadMateData();
            }

            @Override
            public void onDisconnected() {
                networkAvailable = false;
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    protected void initRecyclerView() {
        findViewById(R.id.result_bottom_more).setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.result_error_tv);
        errorText.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.result_rv);
        adapter = new ResultAdapter(this, results);
        adapter.setResultListener(new ResultAdapter.OnResultClickListener() {
            @Override
            public void onItemClick(View view, ResMode resMode) {
                // Type 1 opens the in-app detail screen with the item. Any other type opens the
                // store page for its package name. The interstitial is attempted either way.
                if (resMode.resourceType == 1) {
                    openActivityWithParam(DetailActivity.class, resMode);
                } else {
                    AppUtils.openStore(ResultActivity.this, "market://details?id=" + resMode.pkgName);
                }
                showInterstitialAd();
            }
        });
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 资源项占一列，标题项占满两列
                if (adapter.getItemViewType(position) == 0) {
                    return 1;
                }
                return 2;
            }
        });
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this, 10, 2));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.result_iv_back:
                finishWithAnimation();
                showInterstitialAd();
                break;
            case R.id.result_error_tv:
                // Retries only after a server error has been shown. The network-unavailable
                // message sets no flag, so tapping it does nothing unless a server error appeared
                // earlier.
                if (errorShown) {
                    loadMateData();
                }
                break;
            case R.id.result_iv_more:
                EventTracker.trackEvent("DIY_Result", "action_result_more_1", detail == null ? null : detail.pkgName, 0L);
                finishWithAnimation();
                openActivity(ResListActivity.class);
                showInterstitialAd();
                break;
            // Same as the top "more" button, but without the interstitial.
            case R.id.result_bottom_more:
                EventTracker.trackEvent("DIY_Result", "action_result_more_2", detail == null ? null : detail.pkgName, 0L);
                finishWithAnimation();
                openActivity(ResListActivity.class);
                break;
        }
    }

    /**
     * 加载关联资源
     */
    public BooleanCallback loadMateData() {
        if (errorText != null && errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
        }
        // When offline, a message is shown and null is returned without sending anything;
        // mateFailed and results keep their previous values.
        if (!NetworkUtil.isNetworkAvailable(AhaApplication.getInstance())) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.network_unavailable);
            return null;
        }
        Log.i("lwp_diy", "loadMateDatas");
        // Reset at the start of each chain, so an earlier failure does not make the recommendation
        // step drop newly loaded related items.
        mateFailed = false;
        MateRequest request = new MateRequest();
        HashMap<String, Object> params = new HashMap<>();
        if (detail != null) {
            params.put("resourceType", detail.resourceType);
            params.put("resourceId", detail.resourceId);
            params.put("pkgName", getPackageName());
            params.put("showTheme", !AhaApplication.getInstance().themeHidden);
        }
        request.addParams(params);
        requestStartTime = System.currentTimeMillis();
        return request.send(new RequestCallback() {
            @Override
            public void onSuccess(String value) {
                Log.i("lwp_diy", value);
                ResponseModel responseModel = new ResponseModel();
                // If parsing throws, the fields not yet set keep their defaults, and success()
                // decides on those values.
                try {
                    JSONObject object = new JSONObject(value);
                    responseModel.code = object.getInt("code");
                    responseModel.message = object.getString("message");
                    responseModel.result = object.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (responseModel.success()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ResMode>>() {
                    }.getType();
                    List<ResMode> list = gson.fromJson(responseModel.result, type);
                    // A successful call with no items counts as a failure, as does a non-success
                    // code.
                    if (list == null || list.isEmpty()) {
                        mateFailed = true;
                    } else {
                        // Clearing first makes a reload replace the old list. For example, 4
                        // related items give 5 entries, with the header first.
                        results.clear();
                        ResMode header = new ResMode();
                        header.resType = 1;
                        header.text = getString(R.string.result_AssocStr);
                        results.add(header);
                        results.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    mateFailed = true;
                }
                // Called after either outcome, so recommendations can still fill the screen when
                // the related request fails.
                loadRecommendData();
            }

            @Override
            public void onError() {
                Log.i("lwp_diy", "mate fail");
                mateFailed = true;
                loadRecommendData();
            }
        });
    }

    /**
     * 推荐
     */
    public BooleanCallback loadRecommendData() {
        Log.i("lwp_diy", "loadRecommendDatas");
        TagResRequest request = new TagResRequest();
        HashMap<String, Object> params = new HashMap<>();
        if (detail != null) {
            params.put("resourceType", detail.resourceType);
            params.put("resourceId", detail.resourceId);
            params.put("pkgName", getPackageName());
        }
        request.addParams(params);
        return request.send(new RequestCallback() {
            @Override
            public void onSuccess(String value) {
                Log.i("2w:", value);
                ResponseModel responseModel = new ResponseModel();
                try {
                    JSONObject object = new JSONObject(value);
                    responseModel.code = object.getInt("code");
                    responseModel.message = object.getString("message");
                    responseModel.result = object.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (responseModel.success()) {
                    long requestEndTime = System.currentTimeMillis();
                    // Measured from the time loadMateData sent its request, so the value spans
                    // both requests.
                    long loadTime = requestEndTime - requestStartTime;
                    EventTracker.trackEvent("DIY_Result", "action_result_loaded", detail == null ? null : detail.pkgName, loadTime);
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ResMode>>() {
                    }.getType();
                    List<ResMode> list = gson.fromJson(responseModel.result, type);
                    if (list == null || list.isEmpty()) {
                        // The error appears only when there is nothing to display. If related
                        // items are present, an empty recommendation list is silent.
                        if (mateFailed && results.size() == 0) {
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.error_server);
                            errorShown = true;
                        }
                    } else {
                        // After a related failure, the list may still hold entries from an earlier
                        // load, and they are dropped. Otherwise recommendations are appended: 4
                        // related and 6 recommended items give 12 entries, 2 of them headers.
                        if (mateFailed) {
                            results.clear();
                        }
                        ResMode header = new ResMode();
                        header.resType = 1;
                        header.text = getString(R.string.result_recommendStr);
                        results.add(header);
                        results.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-success code takes the same path as a failed request.
                    onError();
                }
            }

            @Override
            public void onError() {
                if (mateFailed && results.size() == 0) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.error_server);
                    errorShown = true;
                }
            }
        });
    }


    private void initAd() {
        adContainer = (FrameLayout) findViewById(R.id.main_ad_layout);
        loadAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showInterstitialAd();
    }

    private void showInterstitialAd() {
        // No ad is shown unless both ad objects have been set.
        if (interstitialAd != null && appAd != null) {
            interstitialAd.show(appAd);
        }
    }

    private void loadAd() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // True only between onStop and the next onStart.
        stopped = false;
    }



    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only on the paths that set launched, so this guard
        // skips unregistering one that never was.
        if (networkReceiver != null && launched) {
            unregisterReceiver(networkReceiver);
        }
    }


}

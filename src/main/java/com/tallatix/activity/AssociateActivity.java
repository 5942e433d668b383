/*
 * Shows recommendations for one resource, which is passed in the launching intent under
 * "param_name", in a two-column grid fed by two lists. Loading is chained: loadMateData fetches
 * matching items and, whether it succeeds or fails, then starts loadSimilarData to fetch similar
 * items. After each non-empty reply the adapter rebuilds from both lists. An error label appears
 * when there is no network or when both requests come back empty, and a network receiver reloads
 * when connectivity returns after a disconnect. Taps open a detail screen or a store page.
 */
package com.tallatix.activity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tallatix.AhaApplication;
import com.tallatix.activity.adapter.AssociateAdapter;
import com.tallatix.activity.adapter.RVAdapter;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description : associate
 */
public class AssociateActivity extends BaseActivity {
    /**
     * These lists are passed to the adapter's constructor. They are refilled in place with clear
     * and addAll, followed by buildItems, rather than reassigned.
     */
    private ArrayList<ResMode> mateList = new ArrayList<ResMode>();
    private ArrayList<ResMode> similarList = new ArrayList<ResMode>();
    private AssociateAdapter adapter;
    /**
     * Set when the matching request fails or returns nothing; loadSimilarData shows the server
     * error only if this is set and both lists are empty.
     */
    private boolean mateEmpty = false;
    private BooleanCallback mateRequest;
    private BooleanCallback similarRequest;
    private ResDetailMode currentDetail;
    private NetWorkReceiver networkReceiver;
    private boolean networkConnected;
    private TextView errorText;
    /**
     * Set only on the server-error path; the error label retries loading only while this is true.
     */
    private boolean loadFailed;
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associate);
        Log.i("lwp_diy", "oncreate");
        Bundle bundle = getIntent().getExtras();
        // Without a ResDetailMode extra the screen keeps its layout but gets no listeners, no
        // receiver and no request.
        if (bundle == null || !bundle.containsKey("param_name")) {
            return;
        }
        currentDetail = bundle.getParcelable("param_name");
        if (currentDetail == null) {
            return;
        }
        // A snapshot at start. While it stays true, connect broadcasts do not reload; only
        // onDisconnected clears it, and the next connect sets it again.
        networkConnected = NetworkUtil.isNetworkAvailable(AhaApplication.getInstance());
        initViews();
        initListeners();
        registerNetworkReceiver();
        // Start time for the duration reported with the loaded event once the similar-items reply
        // succeeds.
        startTime = System.currentTimeMillis();
        mateRequest = loadMateData();
    }


    protected void initViews() {
        findViewById(R.id.assco_bottom_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ResListActivity.class);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.asscociate_rv);
        errorText = (TextView) findViewById(R.id.assoc_error_tv);
        errorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the no-network message does nothing unless an earlier server error has
                // set loadFailed.
                if (loadFailed) {
                    mateRequest = loadMateData();
                }
            }
        });

        adapter = new AssociateAdapter(this, mateList, similarList);
        adapter.setItemClickListener(new RVAdapter.OnWallpaperClickListener() {
            @Override
            public void onItemClick(View view, ResMode resMode) {
                EventTracker.trackEvent("LWP_Recommend", "action_recommend_lwp_item_click", resMode.pkgName, 0);
                // Items with resourceType 1 open inside the app in DetailActivity; every other
                // type opens the store listing for the item's package.
                if (resMode.resourceType == 1) {
                    openActivityWithParam(DetailActivity.class, resMode);
                } else {
                    AppUtils.openStore(AssociateActivity.this, "market://details?id=" + resMode.pkgName);
                }
            }

            @Override
            public void onItemLongClick(View view, ResMode resMode) {

            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 fills both columns of the grid and every other type takes one; for
                // example, with type 0 at position 0 and ordinary items after it, the first row
                // holds position 0 alone and the second row holds positions 1 and 2.
                return adapter.getItemViewType(position) == 0 ? 2 : 1;
            }
        });
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this, 10, 2));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        findViewById(R.id.asscociate_iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("LWP_Recommend", "action_recommend_lwp_exit", currentDetail.pkgName, 0);
                finishWithAnimation();
            }
        });
        findViewById(R.id.assco_title_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("LWP_Recommend", "action_recommend_lwp_more", currentDetail.pkgName, 0);
                openActivity(ResListActivity.class);
            }
        });
    }

    public BooleanCallback loadMateData() {
        // Hides any earlier error before trying again. With no network it then shows the network
        // message and returns null without sending anything, so mateRequest becomes null.
        if (errorText != null && errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
        }
        if (!NetworkUtil.isNetworkAvailable(AhaApplication.getInstance())) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.network_unavailable);
            return null;
        }
        Log.i("lwp_diy", "loadMateDatas");
        MateRequest request = new MateRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("resourceType", currentDetail.resourceType);
        params.put("resourceId", currentDetail.resourceId);
        params.put("pkgName", getPackageName());
        // The server is asked to include themes unless the application has themeHidden set.
        params.put("showTheme", !AhaApplication.getInstance().themeHidden);
        request.addParams(params);
        return request.send(new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                Log.i("lwp_diy", content);
                // The reply is parsed by hand. If a key is missing or the body is not JSON, the
                // exception is printed and the model keeps only the fields set before the failure,
                // and the success check below runs on that partly filled model.
                ResponseModel responseModel = new ResponseModel();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    responseModel.code = jsonObject.getInt("code");
                    responseModel.message = jsonObject.getString("message");
                    responseModel.result = jsonObject.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (responseModel.success()) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<ResMode>>() {
                    }.getType();
                    List<ResMode> resultList = gson.fromJson(responseModel.result, listType);
                    // A null or empty list keeps the previous mateList and only marks mateEmpty.
                    if (resultList != null && resultList.size() > 0) {
                        mateList.clear();
                        mateList.addAll(resultList);
                        adapter.buildItems();
                        adapter.notifyDataSetChanged();
                    } else {
                        mateEmpty = true;
                    }
                } else {
                    mateEmpty = true;
                }
                // The similar request always follows, after the mate list has been updated, so its
                // empty check sees the final mate state.
                similarRequest = loadSimilarData();
            }

            @Override
            public void onError() {
                // A failed mate request still goes on to the similar request.
                mateEmpty = true;
                similarRequest = loadSimilarData();
            }
        });
    }

    public BooleanCallback loadSimilarData() {
        Log.i("lwp_diy", "loadSimilarDatas");
        TagResRequest request = new TagResRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("resourceType", currentDetail.resourceType);
        params.put("resourceId", currentDetail.resourceId);
        request.addParams(params);
        return request.send(new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                Log.i("2w:", content);
                ResponseModel responseModel = new ResponseModel();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    responseModel.code = jsonObject.getInt("code");
                    responseModel.message = jsonObject.getString("message");
                    responseModel.result = jsonObject.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (responseModel.success()) {
                    // Reports the milliseconds elapsed since onCreate; for example, a reply 1500
                    // ms after startTime reports 1500.
                    EventTracker.trackEvent("LWP_Recommend", "action_recommend_lwp_loaded", currentDetail.pkgName, System.currentTimeMillis() - startTime);
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<ResMode>>() {
                    }.getType();
                    List<ResMode> resultList = gson.fromJson(responseModel.result, listType);
                    if (resultList != null && resultList.size() > 0) {
                        similarList.clear();
                        similarList.addAll(resultList);
                        adapter.buildItems();
                        adapter.notifyDataSetChanged();
                    } else if (mateEmpty && mateList.size() == 0 && similarList.size() == 0) {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(R.string.error_server);
                        loadFailed = true;
                    }
                } else {
                    // An unsuccessful response is handled as a failure by calling this callback's
                    // own onError.
                    onError();
                }
            }

            @Override
            public void onError() {
                // On failure, the failed event is logged and the error shown only when the mate
                // step came back empty and both lists are empty; otherwise the existing items
                // stay.
                if (mateEmpty && mateList.size() == 0 && similarList.size() == 0) {
                    EventTracker.trackEvent("LWP_Recommend", "action_recommend_lwp_failed", currentDetail.pkgName, 0);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.error_server);
                    loadFailed = true;
                }
            }
        });
    }

    /**
     * The receiver listens for three actions, so one reconnection can deliver several broadcasts.
     * The networkConnected flag lets only the first onConnected after a disconnect reload; later
     * ones return early.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetWorkReceiver();
        networkReceiver.setListener(new NetWorkReceiver.NetworkStateListener() {
            @Override
            public void onConnected() {
                if (networkConnected)
                    return;
                networkConnected = true;
                // Reloads from the mate step, which in turn chains the similar step.
                loadMateData();
            }

            @Override
            public void onDisconnected() {
                networkConnected = false;
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so that an exception from the call is printed instead of
        // interrupting destroy. The null check covers the early returns in onCreate, which never
        // register the receiver.
        try {
            if (networkReceiver != null)
                unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

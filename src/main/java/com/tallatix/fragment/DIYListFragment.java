/*
 * Shows a two-column grid of DIY resources fetched from the server, with native ads mixed into it,
 * and handles pull-to-refresh, retry and returning from the editor. Each load round starts in
 * refresh(). It asks for the first list ad, and only when that ad loads or fails does it fetch the
 * resource list. The response then refills the shared items list and inserts any cached slot ads.
 * The flags showError and firstAdInserted, together with the error text view, carry state between
 * the request callbacks, the retry tap and the next round. The optional LoadListener is told when
 * a round starts and when it finishes.
 */
package com.tallatix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallatix.AhaApplication;
import com.tallatix.activity.DiyEditActivity;
import com.tallatix.activity.adapter.DiyListAdapter;
import com.tallatix.activity.adapter.LwpLayoutManager;
import com.tallatix.ad.ADError;
import com.tallatix.ad.ADNatived;
import com.tallatix.ad.AdListener;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.LogUtil;
import com.tallatix.ad.AdLoader;
import com.tallatix.ad.enums.ADSlot;
import com.tallatix.ad.model.AdMode;
import com.tallatix.net.EmptyRequest;
import com.tallatix.foundation.callback.RequestCallback;
import com.tallatix.foundation.http.BooleanCallback;
import com.tallatix.model.DiyResModel;
import com.tallatix.model.ResponseModel;
import com.tallatix.util.DeviceUtil;
import com.tallatix.util.EventTracker;
import com.tallatix.util.NetworkUtil;
import com.tallatix.util.PrefsHelper;
import com.tallatix.widget.DividerGridItemDecoration;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import diy.photo.editor.frame.live.wallpaper.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DIYListFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {


    /**
     * Captured in onAttach and used by openActivity as the Intent's context.
     */
    private FragmentActivity activity;

    /**
     * The callback returned by the most recent resource request. onPause passes true to it.
     */
    private BooleanCallback request;
    private RecyclerView recyclerView;
    private DiyListAdapter adapter;

    // 已加载完成的列表原生广告
    private AppAd nativeAd;
    /**
     * Passed to the adapter when it is built. It is only cleared and refilled in place, never
     * reassigned, so the adapter and this fragment work on the same instance.
     */
    private ArrayList<DiyResModel> items = new ArrayList<>();
    /**
     * True while an error text is shown. Only then does a tap on the error text start a retry.
     */
    private boolean showError = false;

    private TextView errorView;

    /**
     * Lets a host follow load rounds. onLoadStarted fires in refresh(), and onLoadFinished fires
     * when a round ends: with no network, on a success or failure response, or on a request error.
     */
    public interface LoadListener {
        void onLoadStarted();

        void onLoadFinished();
    }

    private LoadListener listener;
    /**
     * Set once in onCreate, so the elapsed time tracked on a successful load counts from fragment
     * creation, not from the current refresh.
     */
    private long startTime;

    /**
     * The tab id travels in the arguments under "tab_id" and is copied into the inherited tabId
     * field in onCreate.
     */
    public static DIYListFragment newInstance(int tabId) {
        DIYListFragment fragment = new DIYListFragment();
        Bundle args = new Bundle();
        args.putInt("tab_id", tabId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabId = getArguments().getInt("tab_id");
        }
        startTime = System.currentTimeMillis();
        // The adapter is built here, before any view exists, so later callbacks can reach it even
        // if the view was never created.
        adapter = new DiyListAdapter(getContext(), items);
        adapter.setOnItemClickListener(new DiyListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, DiyResModel item) {

                // Items with no positive resourceId are ignored. A valid item is placed on the
                // application singleton for DiyEditActivity to read and is not sent in the Intent.
                if (item == null || item.resourceId <= 0) {
                    return;
                }
                AhaApplication.getInstance().diyResModel = item;
                openActivity(DiyEditActivity.class, null);
            }

            @Override
            public void onItemLongClick(View v, DiyResModel item) {
            }
        });
    }

    /**
     * Loads one ad for a secondary slot. It is inserted only if the adapter already holds models,
     * so an ad that arrives before the resource list is dropped here. The cache check in the
     * success handler may still insert it.
     */
    private void loadAdSlot(final ADSlot slot) {
        ADNatived adNatived = new ADNatived(getContext(), slot, 1);
        adNatived.loadNativeAd(new AdListener() {
            @Override
            public void onAdLoaded(List<AppAd> ads) {
                if (adapter == null) {
                    return;
                }

                if (!ads.isEmpty()) {
                    List<DiyResModel> items = adapter.getModels();
                    if (items == null || items.isEmpty()) { // no items
                        return;
                    }
                    adapter.insertAd(slot, ads.get(0).getAdMode());
                }
            }

            @Override
            public void onShown(AppAd ad) {
            }

            @Override
            public void onClick(AppAd ad) {
                ad.clicked = true;
            }

            @Override
            public void onError(ADError error) {
                LogUtil.e("load pop loading native errpr:" + error.getMessage());
            }
        });
    }

    /**
     * Resource loading is chained to this ad request: the list is fetched after the first list ad
     * loads or fails. A load callback arriving after firstAdInserted is set does nothing and
     * fetches nothing.
     */
    private void loadNativeAds() {

        ADNatived adNatived = new ADNatived(this.getContext(), ADSlot.LIST_NATIVED, 1);
        adNatived.loadNativeAd(new AdListener() {
            @Override
            public void onAdLoaded(List<AppAd> ads) {
                if (!firstAdInserted) {
                    // Keeps the first ad so the success handler can require nativeAd before it
                    // inserts the first list ad.
                    nativeAd = ads.get(0);
                    request = fetchDiyResources(AhaApplication.deviceId);
                    loadAdSlot(ADSlot.LIST_NATIVED2);
                    loadAdSlot(ADSlot.LIST_NATIVED3);
                    loadAdSlot(ADSlot.LIST_NATIVED4);
                }
            }

            @Override
            public void onShown(AppAd ad) {
            }

            @Override
            public void onClick(AppAd ad) {
                ad.clicked = true;
            }

            @Override
            public void onError(ADError error) {
                LogUtil.e("load pop loading native errpr:" + error.getMessage());
                // A failed ad still triggers the resource fetch, so the list loads without ads.
                request = fetchDiyResources(AhaApplication.deviceId);
            }
        });
    }

    /**
     * Starts a load round. Without network nothing is requested, the load ends at once and the
     * error text offers a retry.
     */
    public void refresh() {
        // Clears the inherited pending flag and re-enables pull-to-refresh, which showErrorText
        // turns off.
        this.setPendingLoad(false);
        if (swipeLayout != null) {
            swipeLayout.setRefreshEnabled(true);
        }
        if (listener != null) {
            listener.onLoadStarted();
        }
        // Resetting this lets the new round's ad callbacks fetch resources and insert the first
        // list ad again.
        firstAdInserted = false;
        hideError();
        // Without network nothing is requested. The listener is finished right away, so a host
        // waiting on onLoadFinished is not left hanging.
        if (NetworkUtil.isNetworkAvailable(AhaApplication.getInstance())) {
            loadNativeAds();
        } else {
            showErrorText(R.string.network_unavailable);
            if (listener != null) {
                listener.onLoadFinished();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);

        errorView = (TextView) view.findViewById(R.id.tv_home_error);

        // The server error check runs second, so when serverError is set it overrides the network
        // message. refresh() below hides this text, and shows the network message again if there
        // is still no network.
        if (!NetworkUtil.isNetworkAvailable(AhaApplication.getInstance())) {
            showErrorText(R.string.network_unavailable);
        }
        if (serverError) {
            showErrorText(R.string.error_server);
        }
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap counts only while an error is flagged. The text is hidden and the flag
                // cleared before refresh() starts a new round.
                if (showError) {
                    errorView.setVisibility(View.GONE);
                    showError = false;
                    refresh();
                }
            }
        });

        // Runs before the adapter and layout manager are attached. It only touches swipeLayout,
        // the error view and the listener, which are already set.
        refresh();

        LwpLayoutManager layoutManager = new LwpLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad rows take both columns of the two-column grid, so each ad spans the full
                // width and resources sit two to a row.
                DiyResModel diyResModel = (DiyResModel) adapter.getItem(position);
                if (diyResModel != null && diyResModel.isad) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext(), 10, 2));
        swipeLayout.setOnRefreshListener(this);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView r, int newState) {
                // When scrolling stops at the bottom edge, the load-more indicator is turned off,
                // because there is no paging.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(r, 1)) {
                    swipeLayout.setLoadingMore(false);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any spinners left running when the fragment leaves the screen. swipeLayout is
        // assumed set, so this needs onViewCreated to have run.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (swipeLayout.isLoadingMore()) {
            swipeLayout.setLoadingMore(false);
        }
        if (this.request != null) {
            this.request.onResult(true);
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more is accepted but loads nothing and ends at once.
        swipeLayout.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        // super clears the pending flag. The list is emptied and redrawn before the new round, so
        // during the reload the user sees an empty list rather than stale items, and a failed
        // request then finds items empty and shows the error.
        super.onRefresh();
        items.clear();
        adapter.notifyDataSetChanged();
        refresh();
    }

    private boolean firstAdInserted;

    /**
     * 获取DIY资源列表
     */
    private BooleanCallback fetchDiyResources(int deviceId) {
        Log.i("DIYListFragment", "getResList");

        // The only request parameter is deviceId, the value passed in by the callers above.
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        EmptyRequest request = new EmptyRequest();
        request.addParams(params);
        return request.send(new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i("DIYListFragment", result);

                ResponseModel model = new ResponseModel();
                // A parse failure is only printed. The model keeps whatever fields were set before
                // the failure, and model.success() alone picks the branch below.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    model.code = jsonObject.getInt("code");
                    model.message = jsonObject.getString("message");
                    model.result = jsonObject.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model.success()) {
                    //日志:打开页面action
                    EventTracker.trackEvent("Mall_Page", "action_mall_open", DeviceUtil
                            .getPackageName(AhaApplication.getInstance()),
                            System.currentTimeMillis() - startTime);

                    com.google.gson.Gson g = new com.google.gson.Gson();
                    Type type = new com.google.gson.reflect.TypeToken<List<DiyResModel>>() {
                    }.getType();
                    List<DiyResModel> diyResModels = g.fromJson(model.result, type);
                    // A non-empty list replaces the items. An empty list while old items remain
                    // keeps those items with no error. An empty list with no items marks a server
                    // error.
                    if (diyResModels != null && diyResModels.size() != 0) {
                        items.clear();
                        items.addAll(diyResModels);
                        if (items != null && getActivity() != null && adapter != null) {
                            // hasused
                            for (DiyResModel item : items) {
                                if (item.type == 2) {
                                    // The use time is stored per resource under the key resourceId
                                    // + "_usetime", with 0 meaning never used.
                                    long useTime = PrefsHelper.getLong(getActivity(),
                                            item.resourceId + "_usetime", 0L);
                                    // Type 2 items count as used when a use time was stored within
                                    // the last 7 days.
                                    item.hasUsed =
                                            useTime > 0 && (System.currentTimeMillis() - useTime) < DateUtils.WEEK_IN_MILLIS;
                                }
                            }
                        }
                        Log.i("DIYListFragment", items.size() + "");
                    } else if (items.size() == 0) {
                        serverError = true;
                        showError = true;
                        if (errorView != null) {
                            errorView.setVisibility(View.VISIBLE);
                            errorView.setText(R.string.error_server);
                        }
                    }
                    // The first list ad needs both a cached AdMode and a loaded nativeAd, and
                    // inserting it sets firstAdInserted. Secondary slots are inserted whenever a
                    // cached AdMode exists.
                    if (!firstAdInserted) {
                        // Logs the flag's value, which is always false inside this branch.
                        Log.i("DIYListFragment", "isfinshing = " + firstAdInserted);
                        AdMode adMode = AdLoader.checkCache(ADSlot.LIST_NATIVED);
                        if (adMode != null && nativeAd != null) {
                            firstAdInserted = true;
                            adapter.insertAd(ADSlot.LIST_NATIVED, adMode);
                        }
                        AdMode adMode2 = AdLoader.checkCache(ADSlot.LIST_NATIVED2);
                        if (adMode2 != null) {
                            adapter.insertAd(ADSlot.LIST_NATIVED2, adMode2);
                        }
                        AdMode adMode3 = AdLoader.checkCache(ADSlot.LIST_NATIVED3);
                        if (adMode3 != null) {
                            adapter.insertAd(ADSlot.LIST_NATIVED3, adMode3);
                        }
                        AdMode adMode4 = AdLoader.checkCache(ADSlot.LIST_NATIVED4);
                        if (adMode4 != null) {
                            adapter.insertAd(ADSlot.LIST_NATIVED4, adMode4);
                        }
                    }

                    // The listener is finished before the adapter redraw, so a host reacting to
                    // the finish may see the list before the new rows are shown.
                    if (listener != null) {
                        listener.onLoadFinished();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Stops the pull spinner only if it is running, which is the case after a
                    // swipe-started refresh.
                    if (swipeLayout != null && swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                    }
                } else {
                    // A response that is not a success always shows the server error, even when
                    // the list still holds items, unlike onError below.
                    if (listener != null) {
                        listener.onLoadFinished();
                    }
                    if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(R.string.error_server);
                    }
                    showError = true;
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onLoadFinished();
                }
                // A network or request error is shown only when nothing is listed, so a failed
                // refresh over existing items stays silent. This relies on errorView being set.
                if (items.size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                    showError = true;
                    errorView.setText(R.string.error_server);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The optional Parcelable travels under "param_name". Request code 0 routes the editor's
     * result back to onActivityResult.
     */
    public void openActivity(Class c, Parcelable parcelable) {
        Intent intent = new Intent(activity, c);
        if (parcelable != null) {
            intent.putExtra("param_name", parcelable);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 0, Activity.RESULT_CANCELED, with a data Intent is handled, and only
        // while the fragment is attached and its adapter exists.
        if (resultCode != 0 || items == null || getActivity() == null || adapter == null || data ==
                null) {
            return;
        }
        if (data.hasExtra("unlock_id")) {
            // Finds the first type 2 item whose id matches "unlock_id" and recomputes its used
            // state with the same 7-day rule as the load path. For example, a use time saved 3
            // days ago makes hasUsed true. Only that row is redrawn, and the loop then stops.
            for (int index = 0; index < items.size(); index++) {
                DiyResModel item = items.get(index);
                if (item.resourceId == data.getIntExtra("unlock_id", -1) && item.type == 2) {
                    long useTime = PrefsHelper.getLong(getActivity(), data.getIntExtra("unlock_id", -1) +
                                    "_usetime",
                            0L);
                    item.hasUsed =
                            useTime > 0 && (System.currentTimeMillis() - useTime) < DateUtils.WEEK_IN_MILLIS;
                    adapter.notifyItemChanged(index);
                    return;
                }
            }

        }
    }

    /**
     * Must be set before a round starts to receive that round's onLoadStarted.
     */
    public void setListener(LoadListener l) {
        this.listener = l;
    }

    /**
     * Hides the text but leaves showError as it is. The text is already gone, so no retry tap can
     * reach it.
     */
    private void hideError() {
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
    }

    private void showErrorText(int error) {
        // Showing an error turns off pull-to-refresh. Tapping the error text retries, and
        // refresh turns it back on.
        showError = true;
        // swipeLayout is dereferenced without a check, so this must only be called after
        // onViewCreated has assigned it.
        swipeLayout.setRefreshEnabled(false);
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(error);
        }
    }
}

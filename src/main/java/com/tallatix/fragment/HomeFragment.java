/*
 * Shows one resource type in a two-column grid that loads when the view is created and reloads on
 * pull-to-refresh. refresh checks the network and starts fetchResources, whose callback fills the
 * shared items list and ends in loadFinished. loadFinished ends the spinner and tells the
 * LoadListener. Errors show a tappable text and turn pull-to-refresh off, and the next refresh
 * turns it back on. The error text shows only while items is empty, so a failed reload keeps the
 * list already on screen.
 */
package com.tallatix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallatix.AhaApplication;
import com.tallatix.activity.BaseActivity;
import com.tallatix.activity.DetailActivity;
import com.tallatix.activity.adapter.LwpLayoutManager;
import com.tallatix.activity.adapter.RVAdapter;
import com.tallatix.foundation.callback.RequestCallback;
import com.tallatix.foundation.http.BooleanCallback;
import com.tallatix.model.ResMode;
import com.tallatix.model.ResponseModel;
import com.tallatix.net.ResListRequest;
import com.tallatix.util.AppUtils;
import com.tallatix.util.NetworkUtil;
import com.tallatix.util.PrefsHelper;
import com.tallatix.widget.DividerGridItemDecoration;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import diy.photo.editor.frame.live.wallpaper.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-column grid of the resources of one type (1 live wallpaper, 2 theme, 3 keyboard), in the
 * order stored under "list_sort_type". A tap opens the detail screen for live wallpapers and the
 * store page for anything else.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Handle returned by the latest send; onDestroyView passes true to it.
     */
    private BooleanCallback request;
    private RecyclerView recyclerView;
    private RVAdapter adapter;
    /**
     * Sent as the "resourceType" param; stays 0 when no arguments were given.
     */
    private int resourceType;

    /**
     * Handed to the adapter once in onCreate, so it is cleared and refilled in place.
     */
    private ArrayList<ResMode> items = new ArrayList<>();
    /**
     * True while the error text is up; it gates tap-to-retry and is cleared by hideError.
     */
    private boolean showError = false;

    private TextView errorView;

    /**
     * Optional; every started load gets exactly one onLoadFinished, on success, failure or empty
     * answer alike.
     */
    private DIYListFragment.LoadListener listener;

    /**
     * The type goes through the arguments Bundle so onCreate can read it back.
     */
    public static HomeFragment newInstance(int resourceType) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("resource_type", resourceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resourceType = getArguments().getInt("resource_type");
        }
        // Built before any view exists, so onViewCreated can attach the same adapter each time the
        // view is recreated.
        adapter = new RVAdapter(getContext(), items);
        adapter.setItemListener(new RVAdapter.OnWallpaperClickListener() {
            @Override
            public void onItemClick(View view, ResMode resMode) {
                // Type 1 opens the detail screen; any other type opens the store page for its
                // package.
                if (resMode.resourceType == 1) {
                    ((BaseActivity) getActivity()).openActivityWithParam(DetailActivity.class, resMode);
                } else {
                    AppUtils.openStore(getActivity(), "market://details?id=" + resMode.pkgName);
                }
            }

            @Override
            public void onItemLongClick(View view, ResMode resMode) {
            }
        });
    }

    /**
     * Starts a load. Without network nothing is requested and the error text offers a retry.
     */
    @Override
    public void refresh() {
        // Clears the flag so the base class does not start this load again.
        this.setPendingLoad(false);
        if (swipeLayout != null) {
            // Turns pull-to-refresh back on, since showErrorText turns it off.
            swipeLayout.setRefreshEnabled(true);
        }
        hideError();
        if (!NetworkUtil.isNetworkAvailable(AhaApplication.getInstance())) {
            showErrorText(R.string.network_unavailable);
            stopRefreshing();
            return;
        }
        if (listener != null) {
            listener.onLoadStarted();
        }
        // The returned handle replaces the previous one, so onDestroyView reaches only the newest
        // request.
        request = fetchResources();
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
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping is a retry only while an error is showing.
                if (showError) {
                    refresh();
                }
            }
        });

        // Two columns, matching the column count of 2 given to the divider decoration.
        recyclerView.setLayoutManager(new LwpLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext(), 10, 2));
        swipeLayout.setOnRefreshListener(this);

        // Every new view starts a load, so coming back to the fragment lists afresh.
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) {
            // Only the newest request gets this call, and only if one was ever started.
            request.onResult(true);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Emptied first, so a failed reload shows the error text.
        items.clear();
        adapter.notifyDataSetChanged();
        refresh();
    }

    /**
     * Requests the list of this page's type in the stored order. Both answers end the load, so
     * the home screen's progress bar and tabs are released either way.
     */
    private BooleanCallback fetchResources() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", AhaApplication.deviceId);
        params.put("resourceType", resourceType);
        // "popularSort" is used until a sort order has been stored.
        params.put("orderType", PrefsHelper.getString(AhaApplication.getInstance(), "list_sort_type",
                "popularSort"));
        ResListRequest request = new ResListRequest();
        request.addParams(params);
        return request.send(new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i("HomeFragment", result);
                ResponseModel model = new ResponseModel();
                try {
                    // If parsing throws, the fields stay at their defaults: code 0 fails
                    // success(), so nothing is listed and the error shows if the list is empty.
                    JSONObject jsonObject = new JSONObject(result);
                    model.code = jsonObject.getInt("code");
                    model.message = jsonObject.getString("message");
                    model.result = jsonObject.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                List<ResMode> resModes = null;
                if (model.success()) {
                    // The TypeToken keeps the generic List<ResMode> type for Gson, which plain
                    // List.class would lose.
                    Type type = new com.google.gson.reflect.TypeToken<List<ResMode>>() {
                    }.getType();
                    resModes = new com.google.gson.Gson().fromJson(model.result, type);
                }
                // An empty answer keeps the items already listed; the error shows only when
                // nothing is listed.
                if (resModes != null && !resModes.isEmpty()) {
                    // A non-empty answer replaces the whole list rather than appending to it.
                    items.clear();
                    items.addAll(resModes);
                    adapter.notifyDataSetChanged();
                } else if (items.isEmpty()) {
                    showErrorText(R.string.error_server);
                }
                // Runs on every path through onSuccess, so the spinner and listener are always
                // released.
                loadFinished();
            }

            @Override
            public void onError() {
                if (items.isEmpty()) {
                    showErrorText(R.string.error_server);
                }
                loadFinished();
            }
        });
    }

    private void loadFinished() {
        if (listener != null) {
            listener.onLoadFinished();
        }
        stopRefreshing();
    }

    private void stopRefreshing() {
        // Only stops a spinner that is running, so calling this when no refresh is shown does
        // nothing.
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    public void setListener(DIYListFragment.LoadListener l) {
        this.listener = l;
    }

    private void hideError() {
        showError = false;
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    private void showErrorText(int error) {
        // Pull-to-refresh is off while the error shows; tapping the text retries.
        showError = true;
        if (swipeLayout != null) {
            swipeLayout.setRefreshEnabled(false);
        }
        if (errorView != null) {
            // Made visible before the text is set; error is a string resource id.
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(error);
        }
    }
}

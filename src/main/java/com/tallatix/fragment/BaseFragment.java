package com.tallatix.fragment;

import android.support.v4.app.Fragment;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

public abstract class BaseFragment extends Fragment implements OnRefreshListener {

	/**
	 * Starts true so a new fragment counts as needing a load. It is cleared on refresh or when a
	 * load starts.
	 */
	private volatile boolean pendingLoad = true;

	/**
	 * -1 until a subclass sets it from its arguments.
	 */
	public int tabId = -1;
	/** if there is a server error **/
	public boolean serverError = false;

	SwipeToLoadLayout swipeLayout;

	public boolean isPendingLoad() {
		return pendingLoad;
	}

	public void setPendingLoad(boolean pendingLoad) {
		this.pendingLoad = pendingLoad;
	}

	public void requestLoad() {
		setPendingLoad(true);
	}

	/**
	 * Starts a load of this page (called for the current page while it is pending).
	 */
	public abstract void refresh();

	public void disableRefresh() {
		if (swipeLayout != null) {
			swipeLayout.setRefreshEnabled(false);
		}
	}

	@Override
	public void onRefresh() {
		this.pendingLoad = false;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}
}

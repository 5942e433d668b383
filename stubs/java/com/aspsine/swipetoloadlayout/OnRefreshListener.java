// Stand-in for SwipeToLoadLayout's OnRefreshListener: told when a pull to refresh starts.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}

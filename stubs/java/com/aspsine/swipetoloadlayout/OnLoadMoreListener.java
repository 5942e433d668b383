// Stand-in for SwipeToLoadLayout's OnLoadMoreListener: told when a load of more items starts.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}

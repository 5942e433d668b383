// Stand-in for SwipeToLoadLayout's load-more listener (shrunk name a; e = load more).
package com.aspsine.swipetoloadlayout;

public interface a {
    void e();
}

package com.talsarex.myworklib.pullableview;

/**
 * A content view of PullToRefreshLayout: tells whether it is at its top or bottom edge.
 */
public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();
}

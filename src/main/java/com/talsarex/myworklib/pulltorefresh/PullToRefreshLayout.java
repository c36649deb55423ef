/*
 * Overlays a header and a footer label on the first XML child and moves all three together by
 * pullDistance. dispatchTouchEvent turns vertical drags at the content's edge into pullDistance
 * and cancels the child's own touch once a pull starts. On release it snaps to a refreshing or
 * loading position, or back to zero. A busy state blocks new pulls until refreshFinish or
 * loadmoreFinish resets it after a delay, so the listener must call one of them when its work
 * ends.
 */
package com.talsarex.myworklib.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talsarex.myworklib.pullableview.Pullable;

/**
 * Wraps one Pullable child (from XML). Pulling it down past the header height and releasing calls
 * onRefresh, pulling it up at the bottom calls onLoadMore; refreshFinish / loadmoreFinish show the
 * result briefly and hide the header / footer again.
 */
public class PullToRefreshLayout extends FrameLayout {
	/**
	 * Any other value passed to the finish methods is shown as a failure.
	 */
	public static final int SUCCEED = 0;

	/**
	 * INIT accepts pulls; REFRESHING and LOADING ignore moves until a finish call resets the
	 * state.
	 */
	private static final int INIT = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener listener;
	private View content;
	private TextView header;
	private TextView footer;
	/**
	 * Height of the header and footer and the pull threshold: 50 dp in pixels, e.g. 150 px at
	 * density 3.
	 */
	private final int size;
	private int state = INIT;
	/**
	 * Positive while pulled down (header shown), negative while pulled up (footer shown), 0 at
	 * rest.
	 */
	private float pullDistance = 0;
	private float lastY;
	/**
	 * Set once the current gesture has become a pull, so the release is consumed here rather than
	 * by the child.
	 */
	private boolean pulling;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		size = (int) (50 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The labels are added after the XML child, so they sit at later indexes and draw above
		// it.
		content = getChildAt(0);
		header = addLabel(Gravity.TOP);
		footer = addLabel(Gravity.BOTTOM);
		apply();
	}

	private TextView addLabel(int gravity) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		// Each label is a full-width strip of height size on the top or bottom edge; apply moves
		// it off screen by size.
		addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, size, gravity));
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	private boolean canPull(boolean down) {
		if (!(content instanceof Pullable)) {
			return false;
		}
		return down ? ((Pullable) content).canPullDown() : ((Pullable) content).canPullUp();
	}

	private void apply() {
		content.setTranslationY(pullDistance);
		// The header sits just above the content: at pullDistance 0 it is at -size and hidden, and
		// at pullDistance size it is fully visible.
		header.setTranslationY(pullDistance - size);
		footer.setTranslationY(pullDistance + size);
		// Texts change only while idle, so the busy or result text set elsewhere stays on screen.
		if (state == INIT) {
			header.setText(pullDistance >= size ? "释放立即刷新" : "下拉刷新");
			footer.setText(-pullDistance >= size ? "释放立即加载" : "上拉加载更多");
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Until inflation has finished there is nothing to move, so touches pass straight through.
		if (content == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Halving the finger travel gives resistance: a 300 px drag moves the content 150
				// px, which at size 150 is just enough to arm a refresh.
				float dy = (ev.getY() - lastY) / 2;
				lastY = ev.getY();
				if (state != INIT) {
					break;
				}
				// A started pull continues in its own direction and is clamped at zero, so it
				// cannot flip to the other side within one gesture. A new pull needs the content
				// to be at that edge.
				if (pullDistance > 0 || (pullDistance == 0 && dy > 0 && canPull(true))) {
					pullDistance = Math.max(0, pullDistance + dy);
				} else if (pullDistance < 0 || (pullDistance == 0 && dy < 0 && canPull(false))) {
					pullDistance = Math.min(0, pullDistance + dy);
				} else {
					break;
				}
				if (!pulling) {
					pulling = true;
					// The cancel is sent once per gesture so the child stops its press or scroll,
					// while this layout keeps all later events.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				apply();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!pulling) {
					break;
				}
				pulling = false;
				// Only a pull of at least size arms an action; the content then stays pulled by
				// exactly size while the work runs.
				if (state == INIT && pullDistance >= size) {
					state = REFRESHING;
					pullDistance = size;
					header.setText("正在刷新...");
				} else if (state == INIT && -pullDistance >= size) {
					state = LOADING;
					pullDistance = -size;
					footer.setText("正在加载...");
				} else if (state == INIT) {
					pullDistance = 0;
				}
				apply();
				// The listener is called after apply, so the header or footer already shows its
				// busy text.
				if (listener != null && state == REFRESHING) {
					listener.onRefresh(this);
				} else if (listener != null && state == LOADING) {
					listener.onLoadMore(this);
				}
				return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void refreshFinish(int refreshResult) {
		finish(header, refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
	}

	public void loadmoreFinish(int refreshResult) {
		finish(footer, refreshResult == SUCCEED ? "加载成功" : "加载失败");
	}

	/**
	 * The result text stays for 500 ms, and only then does the layout close and return to INIT.
	 */
	private void finish(TextView label, String text) {
		label.setText(text);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Pulls made during those 500 ms are ignored because the state is not yet INIT.
				state = INIT;
				pullDistance = 0;
				apply();
			}
		}, 500);
	}
}

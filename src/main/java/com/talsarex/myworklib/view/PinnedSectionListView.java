/*
 * Draws a copy of the current section row over the list's top edge after normal drawing.
 * dispatchDraw walks back from the first visible item to the nearest position whose view type the
 * adapter marks as pinned. It builds and measures that row, keeps it with its position until the
 * next layout, and shifts it up as the following section row comes near. The adapter, unwrapped
 * from any header wrapper, must implement PinnedSectionListAdapter, or nothing is pinned.
 */
package com.talsarex.myworklib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section row of the first visible item drawn at its top; the next section
 * row pushes it up. Header views added with addHeaderView are never pinned.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	/**
	 * Cached pinned row, built by adapter.getView with no convertView, so it is not one of the
	 * list's children.
	 */
	private View pinnedView;
	/**
	 * Adapter position of pinnedView, or -1 when it must be rebuilt.
	 */
	private int pinnedPosition = -1;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private PinnedSectionListAdapter getPinnedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			// addHeaderView wraps the adapter; the wrapped one knows the section types, and
			// positions below are counted without headers.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
	}

	private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
		return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// data may have changed: rebuild the pinned row on the next draw
		pinnedPosition = -1;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		PinnedSectionListAdapter adapter = getPinnedAdapter();
		// Example: with two headers and first visible position 5, first is 3; it is negative while
		// a header is at the top.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (adapter == null || getChildCount() == 0 || first < 0 || first >= adapter.getCount()) {
			return;
		}
		int section = first;
		// Example: if positions 0 and 4 have pinned types and first is 6, section becomes 4.
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		// With no section above, or with the section row itself fully in place at the top, the
		// real row is enough.
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (section != pinnedPosition) {
			View view = adapter.getView(section, null, this);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			// A fixed height from the row's layout params is honoured; otherwise the row takes its
			// natural height.
			int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			view.layout(0, 0, width, view.getMeasuredHeight());
			pinnedView = view;
			pinnedPosition = section;
		}
		// The first pinned row below the top that overlaps the copy pushes it up by the overlap.
		int offset = 0;
		for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
			if (isPinned(adapter, first + i)) {
				int bottom = getPaddingTop() + pinnedView.getHeight();
				int nextTop = getChildAt(i).getTop();
				// Example: with a pinned height of 60, zero top padding and the next section's top
				// at 40, offset is -20, so the copy is drawn 20 px higher.
				if (nextTop < bottom) {
					offset = nextTop - bottom;
				}
				break;
			}
		}
		canvas.save();
		// The clip keeps the pushed-up copy out of the top and side padding.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight());
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		// The copy is drawn after super.dispatchDraw, so it covers the rows beneath it.
		pinnedView.draw(canvas);
		canvas.restore();
	}
}

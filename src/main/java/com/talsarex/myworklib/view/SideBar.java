/*
 * Draws the 26 letters A–Z in equal cells down the padded height, and on touch maps the finger's Y
 * to a cell, highlights it and scrolls the attached ListView. The field touched is shared by both
 * paths: onTouchEvent sets it and onDraw reads it. Call setListView before use; until then touches
 * still highlight letters, but scrollToLetter returns early.
 */
package com.talsarex.myworklib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Vertical A-Z index bar. Touching a letter scrolls the list to the indexer's position for that
 * letter (section = the upper-case letter's char code).
 */
public class SideBar extends View {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private ListView listView;
	private SectionIndexer sectionIndexer;
	/**
	 * Index into LETTERS of the highlighted letter, or -1 when no finger is down; UP and CANCEL
	 * reset it.
	 */
	private int touched = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView lv, SectionIndexer indexer) {
		listView = lv;
		sectionIndexer = indexer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// One letter's cell height; for example, a height of 520 with no padding gives 20 px per
		// letter.
		float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length();
		float density = getResources().getDisplayMetrics().density;
		// The text fills 80% of a cell but is capped at 14dp; for example, cell 20 at density 2
		// gives min(16, 28) = 16 px.
		paint.setTextSize(Math.min(cell * 0.8f, 14 * density));
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		for (int i = 0; i < LETTERS.length(); i++) {
			paint.setColor(i == touched ? Color.BLACK : Color.GRAY);
			paint.setFakeBoldText(i == touched);
			// Centres the glyph vertically in cell i: ascent is negative, so the baseline sits at
			// the cell's middle minus half of (ascent + descent).
			float y = getPaddingTop() + cell * i + (cell - paint.ascent() - paint.descent()) / 2f;
			canvas.drawText(LETTERS.substring(i, i + 1), x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length();
				// Maps Y to a cell, for example y = 105 with cell 20 gives 5, which is 'F'; a
				// finger above or below the bar is clamped to A or Z on the next line.
				int index = (int) ((event.getY() - getPaddingTop()) / cell);
				index = Math.max(0, Math.min(LETTERS.length() - 1, index));
				// Scrolls and redraws only when the finger enters a new cell, so MOVE events
				// inside one letter do nothing.
				if (index != touched) {
					touched = index;
					setBackgroundColor(0x22000000);
					scrollToLetter(LETTERS.charAt(index));
					invalidate();
				}
				// Consuming DOWN is what makes the view receive the following MOVE and UP events.
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touched = -1;
				setBackgroundColor(Color.TRANSPARENT);
				invalidate();
				return true;
		}
		return super.onTouchEvent(event);
	}

	private void scrollToLetter(char letter) {
		if (listView == null || sectionIndexer == null) {
			return;
		}
		// The section passed is the letter's char code, for example 'C' gives 67, so the indexer
		// must use that numbering; -1 means no row for that letter.
		int position = sectionIndexer.getPositionForSection(letter);
		if (position != -1) {
			// Header views count in ListView selection positions, so they are added to the
			// indexer's position to land on the matching row.
			listView.setSelection(position + listView.getHeaderViewsCount());
		}
	}
}

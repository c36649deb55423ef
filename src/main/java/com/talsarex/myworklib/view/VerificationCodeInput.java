/*
 * Builds a row of single-character boxes and chains them: a typed character moves focus forward,
 * DEL on an empty box clears the box before it and moves back, and after each character the whole
 * row is checked. Only when every box holds text does the listener receive the joined code. Each
 * box's watcher and key listener capture the box's index and reach the others through the shared
 * boxes array.
 */
package com.talsarex.myworklib.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A row of one-character boxes (count = android:maxLength, default 6). Typing moves to the next box,
 * delete on an empty box goes back; when every box is filled the listener gets the whole code.
 */
public class VerificationCodeInput extends LinearLayout {

	public interface Listener {
		void onComplete(String content);
	}

	/**
	 * Created once in the constructor; its length is the number of boxes and never changes.
	 */
	private final EditText[] boxes;
	private Listener listener;

	public VerificationCodeInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// The box count comes from android:maxLength in the layout; it is 6 when no attributes are
		// given or the attribute is absent.
		int count = attrs == null ? 6
				: attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6);
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		boxes = new EditText[count];
		for (int i = 0; i < count; i++) {
			final int index = i;
			EditText box = new EditText(context);
			box.setGravity(Gravity.CENTER);
			box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			box.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Each box holds at most one character, so afterTextChanged sees either one character
			// or none.
			box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
			box.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Cleared boxes, such as those emptied by setEmptyText or by DEL, neither move
					// focus nor trigger the completion check.
					if (s.length() == 0) {
						return;
					}
					// The last box keeps focus after its character is typed.
					if (index < boxes.length - 1) {
						boxes[index + 1].requestFocus();
					}
					// Runs after every typed character, so the listener fires again on any edit
					// made while all boxes are full.
					checkComplete();
				}
			});
			box.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Reacts only to ACTION_DOWN, so one press steps back once; on the first box,
					// or on a non-empty box, the key is left to the EditText.
					if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
							&& boxes[index].length() == 0 && index > 0) {
						boxes[index - 1].setText("");
						boxes[index - 1].requestFocus();
						return true;
					}
					return false;
				}
			});
			// A width of 0 with weight 1 gives each box an equal share of the row.
			LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(margin, 0, margin, 0);
			addView(box, lp);
			boxes[i] = box;
		}
	}

	/**
	 * Returns at the first empty box, so a partial code never reaches the listener; for example,
	 * boxes 1,2,3,4,5,6 give "123456".
	 */
	private void checkComplete() {
		StringBuilder sb = new StringBuilder();
		for (EditText box : boxes) {
			if (box.length() == 0) {
				return;
			}
			sb.append(box.getText());
		}
		if (listener != null) {
			listener.onComplete(sb.toString());
		}
	}

	public void setOnCompleteListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the numeric type that the constructor set on every box.
	 */
	public void setInputType(int type) {
		for (EditText box : boxes) {
			box.setInputType(type);
		}
	}

	public void setEmptyText() {
		// Each clear passes through afterTextChanged with length 0, which returns early, so
		// clearing does not shift focus before box 0 takes it.
		for (int i = boxes.length - 1; i >= 0; i--) {
			boxes[i].setText("");
		}
		boxes[0].requestFocus();
	}

	/**
	 * Focuses the first empty box (the last one when all are filled) and returns it.
	 */
	public View focus() {
		// The last box is the default, used when no box is empty.
		EditText box = boxes[boxes.length - 1];
		for (EditText b : boxes) {
			if (b.length() == 0) {
				box = b;
				break;
			}
		}
		box.requestFocus();
		return box;
	}
}

/*
 * Caps an EditText at 140 characters by trimming each edit, and shows the characters left in a
 * counter view.
 */
package com.garnerel.storysDB;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 微博输入限制 140 字，并在计数框中显示还可输入的字数
 */
public class AdnNameLengthFilter implements InputFilter {
	private static final int MAX_LENGTH = 140;
	private EditText counter;

	public AdnNameLengthFilter(EditText counter) {
		this.counter = counter;
		showLeft(MAX_LENGTH);
	}

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Room left after removing the replaced range; 130 characters with nothing replaced gives
		// keep 10.
		int keep = MAX_LENGTH - (dest.length() - (dend - dstart));
		CharSequence result = null; // null: 原样接受
		if (keep <= 0) {
			result = "";
		} else if (keep < end - start) {
			// 不截断半个代理对
			if (Character.isHighSurrogate(source.charAt(start + keep - 1))) {
				keep--;
			}
			// Typing 15 characters with keep 10 inserts the first 10, and the counter shows 0.
			result = source.subSequence(start, start + keep);
		}
		// The counter uses the length actually inserted, not the length typed.
		int added = result == null ? end - start : result.length();
		showLeft(MAX_LENGTH - (dest.length() - (dend - dstart) + added));
		return result;
	}

	private void showLeft(int left) {
		if (counter != null) {
			counter.setText("还可以输入" + left + "字");
		}
	}
}

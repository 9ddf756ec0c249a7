/*
 * Fits the text to the view's width. The constructor stores the size from the layout as the upper
 * bound. On each text change, and on each width change, refitText starts at that bound and steps
 * down 1 px until the text fits inside the padding, or until it reaches a floor of 8 sp.
 */
package com.sollaro.android.currencyconverter.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, from the size the layout gives it, until the text fits
 * its width.
 */
public class AutoFitTextView extends TextView {

	private static final float MIN_TEXT_SIZE = 8;

	private final float maxTextSize;
	private final Paint testPaint = new Paint();

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	private void refitText(String text, int viewWidth) {
		int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
		// Before layout the width is 0, so nothing is fitted; onSizeChanged refits once the width
		// is known.
		if (availableWidth <= 0)
			return;

		// Converts the sp floor to pixels: with a scaledDensity of 2 it is 16 px.
		float minTextSize = MIN_TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity;
		float textSize = maxTextSize;
		// Measures with a copy of the paint, so the view's own paint is changed only once, by
		// setTextSize.
		testPaint.set(getPaint());
		testPaint.setTextSize(textSize);
		while (textSize > minTextSize && testPaint.measureText(text) > availableWidth) {
			textSize -= 1;
			testPaint.setTextSize(textSize);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw)
			refitText(getText().toString(), w);
	}
}

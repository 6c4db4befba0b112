/*
 * Draws a centred row of page dots, with the dot at currentPage in the active colour and the rest
 * in the inactive colour. The setters store the page count or current page and request a layout
 * and a redraw. onLayout then works out how many dots fit, where the row starts and its vertical
 * centre, and onDraw paints the dots from those values. With zero pages nothing is laid out or
 * drawn.
 */
package com.beltatra.presto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PageControl extends RelativeLayout {

	private int currentPage;
	private int numberOfPages;

	private int sidePadding;

	private int dotDiameter;
	private int dotMargin;
	private float dotRadius;

	private int dotStride;
	private int dotOffset;

	private int startX;
	private int centerY;

	private Paint inactivePaint;
	private Paint activePaint;

	private int visibleDots;

	public PageControl(Context context) {
		super(context);
		init();
	}

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PageControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Pulls the value into 0..numberOfPages-1. With zero pages the second check wins and the
	 * result is -1; e.g. 5 with 0 pages becomes -1.
	 */
	private int clampPage(int value) {
		if (value < 0) {
			value = 0;
		}
		if (value >= numberOfPages) {
			value = numberOfPages - 1;
		}
		return value;
	}

	private void init() {
		sidePadding = ViewUtils.dpToPx(20);

		dotDiameter = ViewUtils.dpToPx(8);
		dotRadius = dotDiameter / 2.0f;
		dotMargin = ViewUtils.dpToPx(8);
		dotStride = dotDiameter + dotMargin;
		// Equals half the margin, so each dot sits centred in its stride slot; e.g. 16-pixel dots
		// with a 16-pixel margin give a 32-pixel stride and an offset of 8.
		dotOffset = (dotStride - dotDiameter) / 2;

		setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(25)));

		inactivePaint = new Paint();
		inactivePaint.setColor(0xffd0d0d0);

		activePaint = new Paint();
		activePaint.setColor(0xffff8d5b);

		// A ViewGroup skips onDraw unless told otherwise, and the dots are drawn there.
		setWillNotDraw(false);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getNumberOfPages() {
		return numberOfPages;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (numberOfPages == 0) {
			return;
		}

		// The first dot's centre is the row start plus the offset plus the radius; e.g. 280 + 8 +
		// 8 = 296.
		float x = startX + dotOffset + dotRadius;
		float y = centerY;
		for (int i=0;i<visibleDots;i++) {
			// Only the dot whose index equals currentPage is active, so a current page beyond the
			// visible dots shows no active dot.
			canvas.drawCircle(x, y, dotRadius, (i == currentPage) ? activePaint : inactivePaint);
			x += dotStride;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (numberOfPages == 0) {
			return;
		}

		Rect bounds = new Rect(0, 0, r-l, b-t);

		// Counts how many whole strides fit between the side paddings; e.g. 720 pixels wide with
		// 40 pixels of padding a side and a 32-pixel stride gives (720-80)/32 = 20.
		int maxVisibleDots = (bounds.width() - (sidePadding * 2)) / dotStride;
		visibleDots = maxVisibleDots;
		if (visibleDots > numberOfPages) {	// no more dots than pages
			visibleDots = numberOfPages;
		}

		float totalWidth = visibleDots * dotStride;
		// Centres the row; e.g. 5 dots of stride 32 give 160 pixels and a start of (720-160)/2 =
		// 280.
		startX = (int)((bounds.width() - totalWidth) / 2);

		centerY = bounds.height() / 2;
	}

	public void setCurrentPage(int value) {
		value = clampPage(value);
		if (value != currentPage) {
			currentPage = value;
			requestLayout();
			invalidate();
		}
	}

	public void setNumberOfPages(int value) {
		numberOfPages = value;

		// Keeps the current page inside the new range; e.g. page 4 becomes 2 when the count drops
		// to 3.
		currentPage = clampPage(currentPage);	//keep sync!

		requestLayout();
		invalidate();
	}
}

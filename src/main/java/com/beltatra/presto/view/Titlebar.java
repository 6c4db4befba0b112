/*
 * A horizontal bar with three children in fixed order: a left container, a weighted title TextView
 * and a right container. setLeftView and setRightView clear a container before adding, so each
 * holds at most one view. Buttons made by createButton forward single taps to the window's
 * onItemSelected with their id. After every layout, onLayout moves the title horizontally using
 * both container widths. The title can come from android:title in XML or from setTitle.
 */
package com.beltatra.presto.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltatra.presto.Presto;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;

public class Titlebar extends LinearLayout {
	private String title;

	private LinearLayout leftContainer;
	private LinearLayout rightContainer;
	private TextView titleView;
	private int titleTextSize;

	public Titlebar(Context context) {
		super(context);
		init(context);
	}

	public Titlebar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Prefers a string resource and falls back to the literal attribute text; only this
		// constructor reads the attribute, so the others start with a null title.
		int resource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "title", -1);
		title = (resource > 0) ? context.getString(resource) : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
		init(context);
	}

	public Titlebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void addTitleView(Context context) {
		// Zero width with weight 1 makes the title take the space left between the two containers.
		LayoutParams titleLayout = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		int margins = ViewUtils.dpToPx(10);
		titleLayout.setMargins(margins, 0, margins, 0);
		titleLayout.weight = 1;
		titleLayout.bottomMargin = ViewUtils.dpToPx(2);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setScaleX(0.9f);
		titleView.setSingleLine();
		titleView.setTextColor(getResources().getColor(R.color.titlebar_text));
		titleView.setTextSize(titleTextSize);
		addView(titleView, titleLayout);
	}

	private void addLeftContainer(Context context) {
		LayoutParams leftLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftLayout.gravity = Gravity.CENTER_VERTICAL;
		leftContainer = new LinearLayout(context);
		leftContainer.setId(R.id.titlebarLeftId);
		addView(leftContainer, leftLayout);
	}

	private void addRightContainer(Context context) {
		LayoutParams rightLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightLayout.gravity = Gravity.CENTER_VERTICAL;
		rightContainer = new LinearLayout(context);
		rightContainer.setId(R.id.titlebarRightId);
		addView(rightContainer, rightLayout);
	}

	/**
	 * Runs after the XML title has been read, so that title can be applied below. The three
	 * addView calls fix the left, title, right order.
	 */
	private void init(Context context) {
		int padding = ViewUtils.dpToPx(10);
		setPadding(padding, 0, padding, 0);

		// The size is in sp, 19 on tablets and 16 otherwise, and createButton reuses it for button
		// text.
		titleTextSize = AppUtils.isTablet() ? 19 : 16;

		addLeftContainer(context);
		addTitleView(context);
		addRightContainer(context);

		if (title != null) {
			titleView.setText(title);
		}

		// Keeps a background given in XML and falls back to the title bar colour only when none
		// was set.
		if (getBackground() == null) {
			setBackgroundColor(Presto.context().getResources().getColor(R.color.titlebar_bkg));
		}
	}

	/**
	 * Back buttons get the nav_back icon, 16 by 16 dp, to the left of the text with 5 dp of
	 * padding. Every button has no background and one line of text ellipsized at the end. With a
	 * null window the button has no click action.
	 */
	public UITextButton createButton(final BaseWindow window, String title, int id, boolean isBack) {
		UITextButton button = new UITextButton(Presto.context());
		if (isBack) {
			Drawable icon = Presto.context().getResources().getDrawable(R.drawable.nav_back);
			icon.setBounds(0, 0, ViewUtils.dpToPx(16), ViewUtils.dpToPx(16));
			button.setCompoundDrawablePadding(ViewUtils.dpToPx(5));
			button.setCompoundDrawables(icon, null, null, null);
		}
		button.setBackgroundResource(0);
		button.setText(title);
		button.setTextSize(titleTextSize);
		button.setTextColor(Presto.context().getResources().getColor(R.color.titlebar_btntext));
		button.setTextScaleX(0.95f);
		button.setLines(1);
		button.setSingleLine();
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setId(id);
		if (window != null) {
			button.setOnClickListener(new WindowManager.SingleTapClickListener() {
				@Override
				public void onTap(View view) {
					// The button's id tells the window which button was tapped.
					window.onItemSelected(view.getId()); // reverse call parent
				}
			});
		}
		return button;
	}

	public void setLeftButton(BaseWindow window, String title, int id) {
		// These shortcuts always build buttons without the back icon.
		setLeftView(createButton(window, title, id, false));
	}

	public void setRightButton(BaseWindow window, String title, int id) {
		setRightView(createButton(window, title, id, false));
	}

	public View getLeftView() {
		// Null when the container is empty.
		return leftContainer.getChildAt(0);
	}

	public View getRightView() {
		return rightContainer.getChildAt(0);
	}

	public String getTitle() {
		return title;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Skipped for a null or empty title, leaving the weighted position. The title's centre
		// ends at half the bar width plus half the left width minus the right width; e.g. a
		// 1000-pixel bar, left 200, right 100 and title 660 give x = 500 - 560/2 = 220, a centre
		// of 550.
		if ( ( title != null ) && (title.length()>0) ) {
			int left = leftContainer.getWidth();
			int right = rightContainer.getWidth();
			int adjust = (titleView.getWidth()-left+right);
			int contentWidth = getMeasuredWidth();

			titleView.setX((contentWidth/2)-(adjust/2));
		}
	}

	public void setLeftView(View view) {
		leftContainer.removeAllViews();
		// Passing null just empties the container.
		if (view != null) {
			leftContainer.addView(view);
		}
		requestLayout();
	}

	public void setRightView(View view) {
		rightContainer.removeAllViews();
		if (view != null) {
			rightContainer.addView(view);
		}
		requestLayout();
	}

	public void setTitle(String title) {
		this.title = title;
		titleView.setText(this.title);
		// Requests a layout so onLayout repositions the title for the new text.
		requestLayout();
	}
}

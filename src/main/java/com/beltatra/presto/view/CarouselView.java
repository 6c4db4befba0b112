/*
 * A ViewPager whose pages come from a delegate: the inner adapter reports numberOfPages, asks the
 * delegate for each page view and wires a single tap on it to onPageClicked. A page change
 * listener forwards every selection to the delegate's onPageSelected. The delegate must be set
 * before a nonzero page count is given, because the adapter and the listener call it without
 * checking. setNumberOfPages is the only way the count changes.
 */
package com.beltatra.presto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.beltatra.presto.window.WindowManager;

public class CarouselView extends androidx.viewpager.widget.ViewPager {

	private CarouselDelegate delegate; //allow parent to handle actual data
	private androidx.viewpager.widget.PagerAdapter adapter;

	private int numberOfPages;

	public CarouselView(Context context) {
		super(context);
		setup(0);
	}

	public CarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pageMargin = 0;
		// Reads pageMargin in dp from the custom attribute namespace and converts it to pixels; a
		// value that is not an integer makes parseInt throw.
		String sPageMargin = attrs.getAttributeValue("http://schemas.beltatra.com/android/presto", "pageMargin");
		if (sPageMargin != null) {
			pageMargin = ViewUtils.dpToPx(Integer.parseInt(sPageMargin));
		}
		setup(pageMargin);
	}

	private void setup(int pageMargin) {

		adapter = new CarouselPagerAdapter();
		// Lets pages draw into the pager's padding.
		this.setClipToPadding(false);
		setPageMargin(pageMargin);
		setAdapter(adapter);
		addOnPageChangeListener(new PageChangeListener());

	}

	public int getCurrentPage() {
		return getCurrentItem();
	}

	public void showNextPage() {
		// Stops at the last page with no wrap-around; e.g. on page 2 of 3 nothing happens.
		int nextPage = getCurrentItem() + 1;
		if (nextPage < numberOfPages) {
			setCurrentItem(nextPage, true);
		}
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public void setDelegate(CarouselDelegate delegate) {
		this.delegate = delegate;
	}

	public void setNumberOfPages(int numberOfPages) {
		// When the current item falls outside the new count it jumps to page 0 without animation,
		// e.g. from page 4 when the count drops to 3.
		if (getCurrentItem() >= numberOfPages) {
			setCurrentItem(0, false);
		}
		// The count is announced as zero before the real count is set. With a positive count,
		// getItemPosition returns POSITION_NONE, so the second notice makes the pager destroy
		// every current page and ask the delegate for it again.
		this.numberOfPages = 0;
		adapter.notifyDataSetChanged();
		this.numberOfPages = numberOfPages;
		adapter.notifyDataSetChanged();
	}

	public void setPage(int page) {
		// Out-of-range pages, including negative ones, are ignored.
		if (page >= 0 && page < numberOfPages) {
			setCurrentItem(page, true);
		}
	}

	public interface CarouselDelegate {
		ViewGroup createPageView(int pageIndex, CarouselView carousel);
		void onPageClicked(View view, int pageIndex);
		void onPageSelected(int pageIndex, CarouselView carousel);
	}

	private class PageChangeListener implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int i) {

		}

		@Override
		public void onPageScrolled(int i, float v, int i2) {

		}

		@Override
		public void onPageSelected(int position) {
			delegate.onPageSelected(position, CarouselView.this); // reverse call parent
		}
	}

	private class CarouselPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

		@Override
		public int getCount() {
			return numberOfPages;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE forces every existing page to be rebuilt on each notify while pages
			// exist; with zero pages, existing pages are reported unchanged.
			if (numberOfPages > 0) {
				return POSITION_NONE;
			} else {
				return POSITION_UNCHANGED;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The delegate's view is both added to the container and returned as the page key,
			// which is why isViewFromObject compares identity.
			ViewGroup view = delegate.createPageView(position, CarouselView.this);
			container.addView(view);
			view.setOnClickListener(new WindowManager.SingleTapClickListener() {
				@Override
				public void onTap(View sender) {
					// The position is captured when the page is created; it stays correct because
					// a count change rebuilds every page.
					delegate.onPageClicked(sender, position); // reverse call parent
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}

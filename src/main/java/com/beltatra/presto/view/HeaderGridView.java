/*
 * A GridView that can show full-width header rows above its items. Headers must be added before
 * setAdapter, which wraps the given adapter in HeaderWrapperAdapter when headers exist. The
 * wrapper shows each header as a row of numColumns cells: the first cell holds the header's frame
 * and the rest are invisible fillers of the same height, followed by the wrapped items. onMeasure
 * keeps the wrapper's column count in step with the grid. setDataProvider binds an ItemAdapter
 * through DataProviderAdapter and maps tapped positions back to item indexes.
 */
package com.beltatra.presto.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.beltatra.presto.window.WindowManager;

import java.util.ArrayList;

public class HeaderGridView extends GridView {

	private ArrayList<HeaderInfo> headers = new ArrayList<HeaderInfo>();

	public HeaderGridView(Context context) {
		super(context);
		init();
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		init();
	}

	/**
	 * Calls the superclass directly because this class's own setClipChildren ignores every
	 * request, so unclipped drawing is fixed from construction.
	 */
	private void init() {
		/** HeaderGridView never set this to false */
		super.setClipChildren(false);
	}

	/**
	 * Without headers the adapter must be a DataProviderAdapter, that is, one set through
	 * setDataProvider.
	 */
	public void notifyHeadersChanged() {
		// With headers the grid's adapter is the header wrapper, whose own notice reaches the grid.
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderWrapperAdapter)
			((HeaderWrapperAdapter) adapter).notifyDataSetChanged();
		else
			((DataProviderAdapter) adapter).notifyDataSetChanged();
	}

	public void addHeaderView(View v) {
		addHeaderViewWithData(v, null, true);
	}

	public void addHeaderViewWithData(View v, Object data, boolean isSelectable) {
		ListAdapter adapter = getAdapter();
		// A plain adapter already set means no wrapper exists to show the header, so adding one
		// then is refused. Once a wrapper exists it shares this same headers list, so a header
		// added later appears after the notify below.
		if (adapter != null && !(adapter instanceof HeaderWrapperAdapter)) {
			throw new IllegalStateException(
					"Cannot add header view to grid -- setAdapter has already been called.");
		}

		HeaderInfo info = new HeaderInfo();

		// The frame sizes the header to the grid's inner width even though it occupies a single
		// cell.
		FrameLayout fl = new HeaderFrameLayout(getContext());

		fl.addView(v);

		info.view = fl;
		info.data = data;
		info.selectable = isSelectable;
		headers.add(info);

		// Reaching here with an adapter means it is the wrapper, given the check above.
		if (adapter != null)
			((HeaderWrapperAdapter) adapter).notifyDataSetChanged();
	}

	public int getHeaderViewCount() {
		return headers.size();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Read after super.onMeasure so the column count just measured is used; the wrapper only
		// notifies when the count actually changes.
		ListAdapter adapter = getAdapter();
		if (adapter != null && adapter instanceof HeaderWrapperAdapter) {
			((HeaderWrapperAdapter) adapter).setNumColumns(getNumColumns());
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (headers.size() > 0) {
			HeaderWrapperAdapter headerWrapperAdapter = new HeaderWrapperAdapter(
					headers, adapter);

			int numColumns = getNumColumns();
			// Counts below 2 leave the wrapper's default of 1; setNumColumns rejects anything
			// under 1.
			if (numColumns > 1) {
				headerWrapperAdapter.setNumColumns(numColumns);
			}

			super.setAdapter(headerWrapperAdapter);
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setClipChildren(boolean enabled) {
		// Ignore, since the header rows depend on not being clipped
	}

	/*******************************************************************************************/
	/******************************** ADAPTER HELPERS *******************************************/
	/*******************************************************************************************/
	private static class HeaderWrapperAdapter implements WrapperListAdapter,
			Filterable {

		private final ListAdapter wrappedAdapter;
		private final boolean wrappedIsFilterable;
		/**
		 * Carries this wrapper's own change notices for header or column changes; changes in the
		 * wrapped adapter reach observers directly because registration is forwarded to it.
		 */
		private final DataSetObservable observable = new DataSetObservable();

		/**
		 * The same list object the grid appends to, not a copy.
		 */
		ArrayList<HeaderInfo> headerInfos;
		/**
		 * Computed once at construction, so headers added later do not change it.
		 */
		boolean headersSelectable;

		private int numColumns = 1;

		public HeaderWrapperAdapter(ArrayList<HeaderInfo> headerViewInfos,
				ListAdapter adapter) {

			wrappedAdapter = adapter;
			wrappedIsFilterable = adapter instanceof Filterable;

			if (headerViewInfos == null) {
				throw new IllegalArgumentException(
						"headerViewInfos cannot be null");
			}

			headerInfos = headerViewInfos;

			headersSelectable = areHeadersSelectable(headerInfos);
		}

		/**
		 * True for a null or empty list; false as soon as any header is not selectable.
		 */
		private boolean areHeadersSelectable(ArrayList<HeaderInfo> infos) {
			if (infos != null) {
				for (HeaderInfo info : infos) {
					if (!info.selectable) {
						return false;
					}
				}
			}
			return true;
		}

		public int getHeaderCount() {
			return headerInfos.size();
		}

		public void setNumColumns(int numColumns) {
			if (numColumns < 1) {
				throw new IllegalArgumentException(
						"Number of columns must be 1 or more");
			}

			if (this.numColumns != numColumns) {
				this.numColumns = numColumns;
				notifyDataSetChanged();
			}
		}

		@Override
		public boolean areAllItemsEnabled() {

			// Without a wrapped adapter all items count as enabled
			return wrappedAdapter == null
					|| (headersSelectable && wrappedAdapter.areAllItemsEnabled());
		}

		public void notifyDataSetChanged() {
			observable.notifyChanged();
		}

		@Override
		public int getCount() {
			if (wrappedAdapter != null) {
				// Each header occupies a full row of cells; e.g. 2 headers, 3 columns and 10 items
				// give 2*3+10 = 16 positions.
				return getHeaderCount() * numColumns + wrappedAdapter.getCount();
			} else {
				return getHeaderCount() * numColumns;
			}
		}

		@Override
		public Filter getFilter() {
			if (wrappedIsFilterable) {
				return ((Filterable) wrappedAdapter).getFilter();
			} else {
				return null;
			}
		}

		@Override
		public Object getItem(int position) {
			// With 3 columns and 2 headers, position 3 returns header 1's data, position 4 is a
			// filler and returns null, and position 6 maps to wrapped item 0.
			int headerCount = getHeaderCount() * numColumns;
			if (position < headerCount) {
				if (position % numColumns == 0) {
					return headerInfos.get(position / numColumns).data;
				} else {
					return null;
				}
			} else {
				position -= headerCount;
				if (wrappedAdapter == null
						|| position >= wrappedAdapter.getCount()) {
					// The exception reports the grid position, with the header cells added back.
					throw new ArrayIndexOutOfBoundsException(
							position + headerCount);
				}
				return wrappedAdapter.getItem(position);
			}
		}

		@Override
		public long getItemId(int position) {
			int headerCount = getHeaderCount() * numColumns;
			if (wrappedAdapter != null && position >= headerCount) {
				int adjPosition = position - headerCount;
				if (adjPosition < wrappedAdapter.getCount()) {
					return wrappedAdapter.getItemId(adjPosition);
				}
			}
			// Header and filler cells have no id and report -1.
			return -1;
		}

		@Override
		public int getItemViewType(int position) {
			int headerCount = getHeaderCount() * numColumns;
			// Fillers take the one extra type counted by getViewTypeCount, numbered just past the
			// wrapped types; header cells fall through to ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which
			// the list does not recycle, so the same frame is always returned.
			if (position < headerCount && (position % numColumns != 0)) {
				// Filler cells beside a header use the extra view type
				return wrappedAdapter != null ? wrappedAdapter.getViewTypeCount() : 1;
			}

			if (wrappedAdapter != null && position >= headerCount) {
				int adjPosition = position - headerCount;
				if (adjPosition < wrappedAdapter.getCount()) {
					return wrappedAdapter.getItemViewType(adjPosition);
				}
			}

			return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headerCount = getHeaderCount() * numColumns;
			if (position < headerCount) {
				// The header's frame is returned as is for the first cell of its row. The other
				// cells get an invisible view sized to the frame's current height so the row lines
				// up; that height is 0 until the frame has been laid out.
				View headerViewContainer = headerInfos.get(position
						/ numColumns).view;
				if (position % numColumns == 0) {
					return headerViewContainer;
				} else {
					if (convertView == null) {
						convertView = new View(parent.getContext());
					}
					convertView.setVisibility(View.INVISIBLE);
					convertView.setMinimumHeight(headerViewContainer
							.getHeight());
					return convertView;
				}
			} else {
				position -= headerCount;
				if (wrappedAdapter == null
						|| position >= wrappedAdapter.getCount()) {
					throw new ArrayIndexOutOfBoundsException(
							position + headerCount);
				}
				return wrappedAdapter.getView(position, convertView, parent);
			}
		}

		@Override
		public int getViewTypeCount() {
			if (wrappedAdapter != null) {
				// One type beyond the wrapped adapter's is reserved for fillers; with no wrapped
				// adapter that gives 2.
				return wrappedAdapter.getViewTypeCount() + 1;
			} else {
				return 2;
			}
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return wrappedAdapter;
		}

		@Override
		public boolean hasStableIds() {
			if (wrappedAdapter != null) {
				return wrappedAdapter.hasStableIds();
			}
			return false;
		}

		@Override
		public boolean isEmpty() {
			// Empty only when there are no headers and no wrapped items.
			return (wrappedAdapter == null || wrappedAdapter.isEmpty())
					&& getHeaderCount() == 0;
		}

		@Override
		public boolean isEnabled(int position) {
			int headerCount = getHeaderCount() * numColumns;
			if (position < headerCount) {
				if (position % numColumns == 0) {
					// A header cell follows its header's selectable flag, while filler cells are
					// never enabled.
					return headerInfos.get(position / numColumns).selectable;
				}

				return false;
			} else {
				position -= headerCount;
				if (wrappedAdapter == null
						|| position >= wrappedAdapter.getCount()) {
					throw new ArrayIndexOutOfBoundsException(
							position + headerCount);
				}
				return wrappedAdapter.isEnabled(position);
			}
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Registering with both means the grid hears header notices from this wrapper and data
			// changes from the wrapped adapter.
			observable.registerObserver(observer);
			if (wrappedAdapter != null) {
				wrappedAdapter.registerDataSetObserver(observer);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
			if (wrappedAdapter != null) {
				wrappedAdapter.unregisterDataSetObserver(observer);
			}
		}

	}

	/*******************************************************************************************/
	/***************************** HEADER HELPERS ***********************************************/
	/*******************************************************************************************/
	private static class HeaderInfo {
		/**
		 * The HeaderFrameLayout holding the caller's header view.
		 */
		public ViewGroup view;
		/**
		 * Returned by getItem for the header's first cell; null when added through addHeaderView.
		 */
		public Object data;
		public boolean selectable;
	}

	/*** Header that manages widths properly **/
	private class HeaderFrameLayout extends FrameLayout {
		public HeaderFrameLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Replaces the width with the grid's measured width minus its horizontal padding,
			// keeping the incoming mode; e.g. a 1080-pixel grid with 20 pixels of padding on each
			// side gives headers 1040 pixels.
			super.onMeasure(
					MeasureSpec.makeMeasureSpec(
							HeaderGridView.this.getMeasuredWidth()
									- HeaderGridView.this.getPaddingLeft()
									- HeaderGridView.this.getPaddingRight(),
							MeasureSpec.getMode(widthMeasureSpec)),
					heightMeasureSpec);
		}
	}

	/*******************************************************************************************/
	/******************************** DATA BINDING **********************************************/
	/*******************************************************************************************/
	public void setDataProvider(final ItemAdapter provider) {
		// Goes through the overridden setAdapter, so headers added earlier get wrapped.
		setAdapter(new DataProviderAdapter(provider));
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only single taps reach the provider.
				if (WindowManager.get().isSingleTap()) {
					int index = position;
					int headerCount = getHeaderViewCount();
					if (headerCount > 0) {
						// Each header fills a whole row of cells.
						index -= headerCount * getNumColumns();
					}
					provider.onItemTapped(v, index);
				}
			}
		});
	}

	/**
	 * Adapts an ItemAdapter to BaseAdapter: the count and views come from the provider, getItem
	 * always returns null and getItemId always returns 0.
	 */
	public class DataProviderAdapter extends BaseAdapter {

		public final ItemAdapter provider;

		public DataProviderAdapter(ItemAdapter provider) {
			this.provider = provider;
		}

		@Override
		public int getCount() {
			return provider.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The provider takes the arguments in the order parent, convertView, position.
			return provider.getView(parent, convertView, position);
		}

	}
}

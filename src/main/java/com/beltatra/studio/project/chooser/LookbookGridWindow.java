/*
 * Shows every background of one lookbook in a grid. The window is the grid's own adapter, so
 * position indexes straight into the lookbook's background list. A tap passes the chosen design
 * and this window to the listener, and closes the window afterwards when dismissOnSelect was set
 * at construction.
 */
package com.beltatra.studio.project.chooser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.HeaderGridView;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.Titlebar;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.design.BackgroundPickListener;
import com.beltatra.studio.project.design.Lookbook;

public class LookbookGridWindow extends BaseWindow implements ItemAdapter
{
	private final Lookbook lookbook;
	private final BackgroundPickListener listener;
	private final boolean dismissOnSelect;

	public LookbookGridWindow(Lookbook lookbook, boolean dismissOnSelect, BackgroundPickListener listener)
	{
		super(R.layout.design_book_window, AnalyticsEvent.lookbookDesignsWindow);
		this.lookbook = lookbook;
		this.listener = listener;
		this.dismissOnSelect = dismissOnSelect;

		Titlebar titlebar = (Titlebar) findView(R.id.titlebarId);
		titlebar.setTitle(lookbook.getName());

		HeaderGridView grid = (HeaderGridView) findView(R.id.bookGridId);
		grid.setDataProvider(this);
	}

	/**
	 * Static, so it binds a cell without needing a window instance. A null convertView gets a
	 * freshly inflated cell, and a recycled one is rebound. The image comes from the design's
	 * large image URL at an ideal size of 200, with the name and formatted demand beside it.
	 */
	public static View bindCell(View convertView, BackgroundItem design)
	{
		View cell = (convertView == null) ? ViewUtils.inflateLayout(R.layout.design_cell, null) : convertView;

		UIImageView imageView = (UIImageView) cell.findViewById(R.id.designImageId);
		imageView.loadUrl(design.getLargeImageUrl(), 200);

		TextView titleText = (TextView) cell.findViewById(R.id.designTitleId);
		titleText.setText(design.getName());

		TextView demandText = (TextView) cell.findViewById(R.id.designDemandId);
		demandText.setText(StringUtil.formatInt(design.getDemand()));

		return cell;
	}

	@Override
	public int getCount()
	{
		return lookbook.getBackgrounds().size();
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public View getView(ViewGroup parent, View convertView, int position)
	{
		BackgroundItem design = lookbook.getBackgrounds().get(position);
		return bindCell(convertView, design);
	}

	@Override
	public void onItemTapped(View view, int position)
	{
		BackgroundItem design = lookbook.getBackgrounds().get(position);
		// The listener runs before dismiss, so it receives this window while it is still shown.
		listener.onBackgroundChosen(design, this);
		if (dismissOnSelect) {
			dismiss();
		}
	}
}

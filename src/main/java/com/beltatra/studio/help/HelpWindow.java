/*
 * List of help topics taken from a dictionary bag's items list, one title per row. Tapping a row
 * builds a module from that row's bag through ModuleFactory.createModule and runs it, so the type
 * key of each help entry names the Module class that handles it. A separate button opens a URL
 * held in a string resource.
 */
package com.beltatra.studio.help;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.UIListView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.module.Module;
import com.beltatra.presto.window.module.ModuleFactory;
import com.beltatra.studio.biz.R;

//---------------------------------------------------------
public class HelpWindow extends BaseWindow implements ItemAdapter
//---------------------------------------------------------
{
	private ObjectList<PropertyBag> items;

	//---------------------------------------------------------------
	HelpWindow(PropertyBag dictionary)
	//---------------------------------------------------------------
	{
		super(R.layout.help_window, AnalyticsEvent.helpWindow);

		// The dictionary must hold an items list, because getCount reads its size without a null
		// check.
		items = dictionary.getList("items");

		// Set the table to fill in the list of Help
		final UIListView listView = rootView.findViewById(R.id.helpwindowtable);
		// This window serves as the list's ItemAdapter.
		listView.setDataProvider(this);
	}

	//----------------------------
	// ItemAdapter functions

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public View getView(ViewGroup parent, View convertView, int position)
	{
		View v;
		if (convertView == null)
		{
			// a new cell is returned unfilled
			return ViewUtils.inflateLayout(R.layout.help_windowcell, parent);
		}
		else
		{
			v = convertView;
		}

		// The bag is fetched only for reused cells, after the early return for a new cell.
		final PropertyBag properties = items.get(position);

		final TextView view = v.findViewById(R.id.helpwindowhelpcelltitle);
		view.setText(properties.getString("title"));

		return v;
	}

	@Override
	public void onItemTapped(View view, int adapterPosition)
	{
		// A module is built afresh on every tap, not cached; if the type can't be built, the
		// factory has already logged it and the tap does nothing.
		final Module module = ModuleFactory.createModule(items.get(adapterPosition));
		if (module != null)
		{
			module.execute();
		}
	}

	//-----------------------------------------------------------
	@Override
	public void onItemSelected(int id)
	//-----------------------------------------------------------
	{
		// Other ids are ignored.
		if (id == R.id.helpwindow_morehelpbutton)
		{
			AppUtils.openUrl(StringUtil.getResourceString(R.string.beltatra_zendesk_url));
		}
	}
}

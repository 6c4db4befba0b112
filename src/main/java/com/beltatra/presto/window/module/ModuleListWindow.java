/*
 * Shows a list of module entries, each a PropertyBag with a title, an icon and an optional badge,
 * and runs the entry's Module when it is tapped. setModules takes the list, builds a Module for
 * each bag through the given provider and stores it back in that bag under module. getView and
 * onItemTapped therefore read everything from the same bags. setBadge edits the badge keys of a
 * matching bag and refreshes the list, and a tap runs the module and then drops its badge.
 */
package com.beltatra.presto.window.module;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltatra.presto.util.BadgeType;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;

//-----------------------------------------------------------
public class ModuleListWindow extends BaseWindow implements ItemAdapter
//-----------------------------------------------------------
{
	private final UIListView listView;
	/**
	 * Starts empty so getCount works before setModules; setModules replaces the reference with the
	 * caller's list rather than filling this one.
	 */
	private ObjectList<PropertyBag> items;

	//---------------------------------------
	public ModuleListWindow(int layoutId)
	//---------------------------------------
	{
		super(layoutId, null);
		items = new ObjectList<>();

		listView = findView(R.id.modulelistwindowtable);
		// This window serves as the list's ItemAdapter, so rows are drawn from items.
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
		// Every row uses the one cell layout, so a single view type is enough.
		return 0;
	}

	@Override
	public View getView(ViewGroup parent, View convertView, int position)
	{
		// Read before the convertView check, so position must be in range even when a fresh cell
		// is inflated.
		final PropertyBag properties = items.get(position);
		View v;
		if (convertView == null)
		{
			// a new cell is returned unfilled
			return ViewUtils.inflateLayout(R.layout.modulelist_cell, parent);
		}
		else
		{
			v = convertView;
		}

		final TextView titleView = v.findViewById(R.id.modulelistwindowlistcelltitle);
		titleView.setText(properties.getString("title"));

		final UIImageView iconView = v.findViewById(R.id.modulelistwindowlistcellimage);
		final String icon = properties.getString("icon");
		// A missing or empty icon name clears the image, so a reused cell does not keep the
		// previous row's icon.
		if (icon != null && icon.length() > 0)
		{
			iconView.setImageByResourceName(icon);
		}
		else
		{
			iconView.setPhoto(null);
		}

		String text = properties.getString("badgeText");
		// Only an absent badgeText hides the badge; an empty string still shows an empty badge.
		// The GONE path also clears a badge left on a reused cell.
		boolean isBadge = text != null;
		TextView view = v.findViewById(R.id.modelCellBadgeId);
		view.setVisibility(isBadge ? View.VISIBLE : View.GONE);
		if (isBadge)
		{
			// badgeType holds the severity number stored by setBadge, mapped back to a BadgeType
			// to pick the background.
			int type = properties.getInt("badgeType");
			view.setText(text);
			view.setBackgroundResource(BadgeType.fromSeverity(type).iconRes);
		}

		return v;
	}

	@Override
	public void onItemTapped(View view, int adapterPosition)
	{
		try
		{
			final PropertyBag properties = items.get(adapterPosition);
			// A bag whose module could not be built has nothing stored here, so that tap ends in
			// the catch and shows the error alert.
			final Module module = (Module) properties.getObject("module");
			module.execute();

			// clear the badge in case there is one.
			properties.remove("badgeText");
			// The tapped view is changed directly, so the badge disappears without a list refresh.
			TextView badge = view.findViewById(R.id.modelCellBadgeId);
			badge.setVisibility(View.GONE);
		}
		catch (Exception ex)
		{
			// Any exception, including one thrown by execute, is shown with its message put in
			// place of the {err} key of the error string.
			final StringUtil.TextTemplate template = StringUtil.createTemplate(R.string.err_executemodule);
			template.withKeys("{err}");
			template.replaceKeys(ex.getMessage());
			AlertWindow.showMessage(template.getResult());
		}
	}

	//-----------------------------
	// ModuleListWindow functions

	//-----------------------------------------------------------
	public void setModules(ObjectList<PropertyBag> items, ModuleProvider moduleFactory)
	//-----------------------------------------------------------
	{
		this.items = items;
		// Bags are changed in place, so the caller's list gains a module entry for each item the
		// provider can build; items that give null get nothing stored.
		for (PropertyBag properties : this.items)
		{
			final Module module = moduleFactory.create(properties);
			if (module != null)
			{
				properties.putObject("module", module);
			}
		}

		// Refresh only after all modules are attached, so rows and taps see the complete list.
		listView.refreshData();
	}

	//-----------------------------------------------------------
	public void setBadge(String moduleId, BadgeType badgeType, String badgeText)
	//-----------------------------------------------------------
	{
		// Only the first item whose id matches is changed; an unknown id changes nothing and skips
		// the refresh. moduleId must not be null.
		for (PropertyBag item: items)
		{
			if (moduleId.equals(item.getString("id")))
			{
				item.putInt("badgeType", badgeType.severity);
				// Null text removes the badge, but the badge type is still stored.
				if (badgeText == null)
				{
					item.remove("badgeText");
				}
				else
				{
					item.putString("badgeText", badgeText);
				}
				listView.refreshData();
				break;
			}
		}
	}

}

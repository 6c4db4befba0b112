/*
 * Lists print partners read from the bundled Printing.json asset and hands an order off to the
 * chosen one. The constructor loads the "printers" list and registers the window as the list's
 * data provider, so getCount and getView both index that same list. Tapping a row first saves the
 * order through PhotoSaver. Only once saving reports back does it open the partner's app by
 * package name (or its store page) and send a printedOrder analytics event.
 */
package com.beltatra.print;

import android.view.View;
import android.view.ViewGroup;

import com.beltatra.AnalyticsEvent;
import com.beltatra.order.detail.OrderDetail;
import com.beltatra.order.photo.PhotoSaver;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserManager;

public class PrintWindow extends BaseWindow implements ItemAdapter {
	private final OrderDetail order;
	/**
	 * Each entry is expected to carry "name", "desc", "icon" and "package" strings, which getView
	 * and onItemTapped read.
	 */
	private final ObjectList<PropertyBag> printers;
	
	public PrintWindow(OrderDetail order) {
		super(R.layout.print_window, AnalyticsEvent.orderPrintWindow);
		this.order = order;
		
		PropertyBag properties = FileUtil.readAssetProperties("Printing.json");
		printers = properties.getList("printers");
		
		UIListView view = findView(R.id.printListId);
		view.setDataProvider(this);
	}

	@Override
	public int getCount() {
		return printers.size();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(ViewGroup parent, View convertView, int position) {
		View view = convertView;
		if (view == null) {
			// New cells are handed back unfilled
			return ViewUtils.inflateLayout(R.layout.print_window_cell, parent);
		}
		
		// A reused cell is refilled for the row at position, so every field is set each time to
		// replace the previous row's text and icon.
		PropertyBag printer = printers.get(position);
		
		UITextView name = view.findViewById(R.id.nameId);
		name.setText(printer.getString("name"));
		
		UITextView desc = view.findViewById(R.id.descId);
		desc.setText(printer.getString("desc"));
		
		String icon = printer.getString("icon");
		UIImageView imageView = view.findViewById(R.id.iconId);
		imageView.setImageByResourceName(icon);
		
		return view;
	}

	@Override
	public void onItemTapped(View view, int position) {
		// Captured as final so the save callback, which runs later, still refers to the tapped
		// row.
		final PropertyBag printer = printers.get(position);
		
		PhotoSaver saver = new PhotoSaver();
		saver.save(order, new PhotoSaver.SaveCallback() {
			@Override
			public void onSaved(final String file) {
				String packageName = printer.getString("package");
				AppUtils.openAppOrStore(packageName);
				
				EventBus.EventBuilder builder = EventBus.begin(AnalyticsEvent.printedOrder);
				builder.put("user_id", UserManager.getInstance().getCurrentUser().userId);
				builder.put("partner", printer.getString("name"));
				builder.send();
			}
		});
	}
}

package com.beltatra.studio.project.enhancement;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.Titlebar;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;

/**
 * Displays a dialog that lets the user choose which enhancements to apply to the image.
 */
public class EnhancementWindow extends BaseWindow implements ItemAdapter {


	/**
	 * Describes the API that must be implemented by objects interested in learning about the
	 * outcome of the dialog when the user closes it. If the method gets called, it means the
	 * options were confirmed and the user wants to accept the enhancements. Otherwise, the user
	 * cancelled.
	 */
	public interface OnSaveListener {
		void onSave(EnhancementSelection selection);
	}


	private final OnSaveListener listener;
	private final EnhancementSelection selection;


	/**
	 * Toggles go to a new EnhancementSelection built from previous. It is only handed to the
	 * listener when the user saves.
	 */
	public EnhancementWindow(EnhancementSelection previous, OnSaveListener listener) {
		super(R.layout.enhancement_window, AnalyticsEvent.enhanceOptionsWindow);
		this.listener = listener;

		selection = new EnhancementSelection(previous);
		UIListView list = (UIListView)findView(R.id.enhancementListId);
		list.setDataProvider(this);

		Titlebar titlebar = (Titlebar)findView(R.id.titlebarId);
		titlebar.setLeftButton(this, StringUtil.getResourceString(R.string.button_cancel),
				R.id.cancelBtnId);
		titlebar.setRightButton(this, StringUtil.getResourceString(R.string.button_ok),
				R.id.saveBtnId);
	}

	@Override
	public int getCount() {
		// The row count follows the catalog, so a list position maps straight to getItem.
		return BeltatraApp.get().mEnhancementCollection.count();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public void onItemTapped(View convertView, int position) {
	}

	@Override
	public View getView(ViewGroup parent, View cell, int position) {
		if (cell == null)
			return ViewUtils.inflateLayout(R.layout.enhancement_list_cell, parent);

		final EnhancementData data = BeltatraApp.get().mEnhancementCollection.getItem(position);
		((UITextView)cell.findViewById(R.id.enhanceNameId)).setText(data.name);
		((UITextView)cell.findViewById(R.id.enhanceDescId)).setText(data.description);
		((UIImageView)cell.findViewById(R.id.enhanceImageId)).setImageByResourceName(data.iconName);

		ToggleButton toggle = (ToggleButton)cell.findViewById(R.id.enhanceToggleId);
		// The listener of the row this cell showed before is dropped first, so setting the state
		// does not write to that row's code.
		toggle.setOnCheckedChangeListener(null);
		toggle.setChecked(selection.isEnabled(data.code));
		// A new listener is set on every bind, so the toggle writes to the code of the row it is
		// now showing.
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				selection.setEnabled(data.code, isChecked);
			}
		});

		return cell;
	}

	@Override
	public void onItemSelected(int item) {
		// These ids are the titlebar buttons registered in the constructor. Cancel dismisses
		// without calling the listener, which is how a caller tells cancel from save.
		switch (item) {
			case R.id.cancelBtnId:
				dismiss();
				break;

			case R.id.saveBtnId:
				// The listener gets the working selection before the window is dismissed.
				listener.onSave(selection);
				dismiss();
				break;
		}
	}

}

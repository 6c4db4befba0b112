/*
 * Keeps a group of SelectableItem views checked either as a single choice or cumulatively, where
 * every item up to and including the chosen one is checked. addItem registers this controller as
 * each item's click listener, so taps arrive in onTap, which records that the user chose
 * something, stops auto-play and checks the tapped item. run() is an auto-play step that selects
 * the item at index, reposts itself every 500 ms while running, and bounces index between the list
 * ends.
 */
package com.beltatra.presto.view;

import android.os.Handler;
import android.view.View;

import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.window.WindowManager;

public class RadioGroupController extends WindowManager.SingleTapClickListener implements Runnable {
	private ObjectList<SelectableItem> items;
	private SelectableItem selected;
	private boolean cumulative;
	private boolean hasSelection;
	private boolean running;
	private Handler handler;
	private int index;
	private int step;
	
	
	public RadioGroupController(boolean cumulative) {
		this.cumulative = cumulative;
		items = new ObjectList<SelectableItem>();
	}
	
	
	/**
	 * Items are matched by identity, so v must be the very object stored in the list; if it
	 * matches none, cumulative mode checks every item and single mode leaves nothing selected.
	 */
	private void selectView(View v) {
		if (cumulative) {
			boolean pastSelected = false;
			for (SelectableItem item : items) {
				// set all items before 'v' to be true and after 'v' to be false
				if (item == v) {
					pastSelected = true;
					selected = item;
					item.setChecked(true);
				}
				else {
					item.setChecked(!pastSelected);
				}
			}
		}
		else {
			if (selected != null) {
				selected.setChecked(false);
				selected = null;
			}
			for (SelectableItem item : items) {
				if (item == v) {
					selected = item;
					item.setChecked(true);
					break;
				}
			}
		}
	}

	/**
	 * Returns null until onTap has run once, so choices made only through selectAt or auto-play
	 * are not reported.
	 */
	public SelectableItem getSelected() {
		return hasSelection ? selected : null;
	}

	/**
	 * The cast requires each item to also be a View, because selectView compares the View it
	 * receives with the stored items.
	 */
	public void selectAt(int i) {
		selectView((View)items.get(i));
	}

	
	@Override
	public void onTap(View v) {
		hasSelection = true;
		stopAutoPlay();
		selectView(v);
	}

	public void addItem(SelectableItem item) {
		items.add(item);
		item.setItemClickListener(this);
	}


	public void stopAutoPlay() {
		if (handler != null) {
			running = false;
			handler.removeCallbacks(null);
			handler = null;
		}
	}

	@Override
	public void run() {
		// The next step is posted before index advances; with 4 items and step 1, index runs
		// 0,1,2,3, then 4 becomes 2 with step -1, and later -1 becomes 1 with step 1.
		if (running) {
			selectAt(index);
			handler.postDelayed(this, 500);
			int sz = items.size();
			index += step;
			// bounce back at either end of the list
			if (index > sz-1) {
				index = (sz-2);
			}
			else if (index < 0) {
				index = 1;
			}
			else {
				return;
			}
			step *= -1;
		}
		
	}
	
}

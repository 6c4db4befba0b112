/*
 * Contract for a list of views, each with a count, a view type and a view per position, plus
 * handling of a tap at a position.
 */
package com.beltatra.presto.view;

import android.view.View;
import android.view.ViewGroup;

public interface ItemAdapter {
	public int getCount();
	public int getItemViewType(int pos);
	public View getView(ViewGroup parent, View convertView, int pos);
	public void onItemTapped(View view, int pos);
}

/*
 * An item that can be checked or unchecked and reports clicks to a listener.
 */
package com.beltatra.presto.view;

import android.view.View;

public interface SelectableItem {
	public void setItemClickListener(View.OnClickListener listener);

	public void setChecked(boolean b);
}

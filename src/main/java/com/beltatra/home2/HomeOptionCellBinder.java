/*
 * Fills an option cell's background, icon and label from one fixed preset per home option: browse
 * lookbooks, start a new order, and view all orders. Each public method picks a color, an icon
 * file name and a label and hands them to the shared private fill step, which finds the three
 * child views by id, so the cell passed in must already contain those views.
 */
package com.beltatra.home2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltatra.presto.Presto;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.studio.biz.R;

// Binds the option cell to view, used in OrderListAdapter and LookbookCarouselAdapter.
class HomeOptionCellBinder {

    // Fills an option cell with a background color, an icon and a label.
    private void bindOption(ViewGroup view, int backgroundColor, String imagePath, String message) {
        // No null check is made, so a cell without any of these ids fails with a
        // NullPointerException at the matching setter below.
        View background = view.findViewById(R.id.homeOptionBackgroundViewId);
        UIImageView imageView = (UIImageView) view.findViewById(R.id.homeOptionImageViewId);
        TextView textView = (TextView) view.findViewById(R.id.homeOptionTextViewId);
        background.setBackgroundColor(backgroundColor);
        imageView.setImageByResourceName(imagePath);
        textView.setText(message);
    }

    void bindBrowse(ViewGroup view) {
        bindOption(
                view,
                Presto.context().getResources().getColor(R.color.brand_orange),
                "browse.png",
                StringUtil.getResourceString(R.string.browse_lookbooks_button));
    }

    void bindNewOrder(ViewGroup view) {
        bindOption(
                view,
                Presto.context().getResources().getColor(R.color.primary),
                "add_icon.png",
                StringUtil.getResourceString(R.string.start_new_order_button));
    }

    /**
     * The label is a literal rather than a string resource, and its newline splits it over two
     * lines.
     */
    void bindViewAll(ViewGroup view) {
        bindOption(
                view,
                Presto.context().getResources().getColor(R.color.primary),
                "arrow_forward.png",
                "View\nAll Orders");
    }
}

/*
 * Supplies the home lookbook carousel: a browse cell at index 0 followed by up to 8 lookbook cells
 * (10 on tablets), taken from the app's design library. setup registers the adapter with the list
 * view and keeps the background-pick listener that both tap targets receive, so taps should only
 * arrive after setup.
 */
package com.beltatra.home2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltatra.BeltatraApp;
import com.beltatra.presto.Presto;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.chooser.DesignLibraryWindow;
import com.beltatra.studio.project.chooser.LookbookGridWindow;
import com.beltatra.studio.project.design.BackgroundPickListener;
import com.beltatra.studio.project.design.Lookbook;

public class LookbookCarouselAdapter implements ItemAdapter {
    private BackgroundPickListener presenter;

    @Override
    public int getCount() {
        ObjectList<Lookbook>lookbooks = BeltatraApp.get().mDesignLibrary.getLookbooks();
        // Cap example: with 12 lookbooks on a phone the count is 8 + 1 = 9, and with none or a
        // null list it is 1, leaving only the browse cell.
        int maxCarouselItems = 8;

        if (AppUtils.isTablet()) {
            maxCarouselItems = 10;
        }
        if (lookbooks == null || lookbooks.size() == 0) {
            return 1;
        } else if (lookbooks.size() > maxCarouselItems) {
            return maxCarouselItems + 1;
        } else {
            return lookbooks.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int index) {
        // Index 0 is the option cell item (browse lookbooks).
        if (index == 0)
            return R.layout.home_option_cell;
        else
            return R.layout.home_carousel_cell;
    }

    @Override
    public View getView(ViewGroup parent, View convertView, int viewType) {
        // A fresh view is inflated from the layout id passed in and returned unbound; only a
        // recycled view is filled below.
        if (convertView == null) {
            return ViewUtils.inflateLayout(viewType, parent);
        }
        if (viewType == 0) {
            new HomeOptionCellBinder().bindBrowse((ViewGroup) convertView);
        } else {
            // The lookbook is read at viewType - 1, the same one-slot offset that onItemTapped
            // applies to index.
            Lookbook lookbook = BeltatraApp.get().mDesignLibrary.getLookbooks().get(viewType - 1);
            TextView labelView = (TextView) convertView.findViewById(R.id.homeCarouselCellLabelId);
            labelView.setText(lookbook.getName());
            labelView.setTextColor(Presto.context().getResources().getColor(R.color.titlebar_text));

            UIImageView imageView = (UIImageView) convertView.findViewById(R.id.homeCarouselCellImageId);
            imageView.loadUrl(lookbook.getCoverUrl(), 400);
        }
        return convertView;
    }

    @Override
    public void onItemTapped(View view, int index) {
        if (index == 0) {
            // The browse cell opens the full design library with an empty list and the stored
            // presenter; a lookbook cell at index i opens lookbook i - 1 in a grid window.
            WindowManager.get().pushWindow(new DesignLibraryWindow(new ObjectList<>(), false, presenter));
        } else {
            Lookbook lookbook = BeltatraApp.get().mDesignLibrary.getLookbooks().get(index - 1);
            WindowManager.get().pushWindow(new LookbookGridWindow(lookbook, false, presenter));
        }
    }

    public void setup(ViewGroup parent, BackgroundPickListener presenter) {
        UIListView listView = (UIListView) parent.findViewById(R.id.lookbookListViewId);
        listView.setDataProvider(this);
        this.presenter = presenter;
    }
}

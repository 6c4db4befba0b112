/*
 * Supplies the home orders carousel: a new-order cell at index 0, up to 5 order thumbnails (10 on
 * tablets), then a view-all cell when there are more orders than fit. setup sizes the carousel,
 * registers with the list view and starts a load if no orders are held. The loader calls back into
 * onListOrdersResponse, which stores the list and refreshes the view. The order list is a static
 * field, so every instance shares it and it outlives any one adapter.
 */
package com.beltatra.home2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltatra.order.Order;
import com.beltatra.order.detail.OrderDetailAction;
import com.beltatra.presto.Presto;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.order.list.OrderListLoader;
import com.beltatra.studio.order.list.OrderListModule;
import com.beltatra.studio.project.ProjectOpener;

import java.util.ArrayList;
import java.util.Arrays;

public class OrderListAdapter implements ItemAdapter, OrderListLoader.OrderListListener {
    // Current list of orders.
    protected static ObjectList<Order> orders = null;
    private UIListView listView = null;

    // Max number of thumbnail to display in the carousel.
    private int maxCarouselItems = 0;
    /**
     * After setup this is always maxCarouselItems + 1, the slot right after the last thumbnail.
     * When there are no more orders than the cap, the count stops before this index, so no
     * view-all cell appears.
     */
    private int viewAllIndex = 1;
        
    // Returns a path for a thumbnail at the given height. Assumes square thumbnails
    private String buildThumbnailPath(int size, String basePath)  {
        // Remove thumbnail file name from the basePath
        ArrayList<String> pathAtoms = new ArrayList<String>(
            Arrays.asList(basePath.split("/")));
        // Drops the last segment, which is the thumbnail file name.
        pathAtoms.remove(pathAtoms.size()-1);

        // Add the custom keyword and size values
        pathAtoms.add("custom");
        pathAtoms.add(String.format("%d", size));
        pathAtoms.add(String.format("%d", size));
        
        // Reassemble the base path without the thumbnail name.
        String thumbPath = "";
        // Example: "a/b/thumb.jpg" with size 300 becomes "a/b/custom/300/300"; only the first atom
        // is written without a leading slash.
        for (String atom : pathAtoms)
            thumbPath = thumbPath.
                concat(String.format((atom == pathAtoms.get(0)) ? "%s": "/%s", atom));

        return thumbPath;
    }
    
    @Override
    public int getCount() {
        if (orders == null || orders.size() == 0) {
            return 1;
        } else if (orders.size() > maxCarouselItems) {
            // Example on a phone with 8 orders: 1 new-order cell + 5 thumbnails + 1 view-all cell
            // = 7.
            return 1 + maxCarouselItems + 1;
        } else {
            return orders.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int index) {
        // Index 0 (new order) and the "view all" index are option cell items.
        if (index == 0 || index == viewAllIndex)
            return R.layout.home_option_cell;
        else
            return R.layout.home_carousel_cell;
    }

    @Override
    public View getView(ViewGroup parent, View convertView, int index) {
        if (convertView == null)
            return ViewUtils.inflateLayout(index, parent);

        if (index == 0) {
            new HomeOptionCellBinder().bindNewOrder((ViewGroup) convertView);
        } else if (index == viewAllIndex) {
            new HomeOptionCellBinder().bindViewAll((ViewGroup) convertView);
        } else {
            // Thumbnail positions start at 1, so position i shows order i - 1; onItemTapped uses
            // the same offset.
            Order order = orders.get(index - 1);
            UIImageView imageView = (UIImageView) convertView.findViewById(R.id.homeCarouselCellImageId);
            TextView labelView = (TextView) convertView.findViewById(R.id.homeCarouselCellLabelId);

            // bind image with the order thumbnail
            imageView.loadUrl(
                buildThumbnailPath(300, order.thumbnail), 300);

            // The label shows the name of the order's status, taken from that status's label
            // resource.
            labelView.setText(StringUtil.getResourceString(order.status.labelResId));
            labelView.setTextColor(Presto.context().getResources().getColor(R.color.titlebar_text));
        }
        return convertView;
    }

    @Override
    public void onItemTapped(View view, int index) {
        if (index == 0) {
            // Start a new order.
            ProjectOpener projectOpener = new ProjectOpener();
            projectOpener.open(null);
        } else if (index == viewAllIndex) {
            // Display all orders
            OrderListModule action = new OrderListModule();
            action.execute();
        } else {
            Order order = orders.get(index - 1);
            OrderDetailAction action = new OrderDetailAction(order);
            action.execute();
        }
    }

    public void setup(ViewGroup parent) {
        // Tablets show more order thumbnails in the carousel.
        maxCarouselItems = AppUtils.isTablet() ? 10 : 5;
        viewAllIndex = AppUtils.isTablet() ? 11 : 6;

        listView = (UIListView) parent.findViewById(R.id.ordersListViewId);
        listView.setDataProvider(this);
        // A load starts only when no list is held yet; later setups reuse the shared static list.
        if (orders == null) {
            // load orders
            OrderListLoader loader = new OrderListLoader();
            loader.load(this);
        }
    }

    /**
     * setup must have run first, because listView is used here without a null check. Passing null
     * shrinks the carousel to its single new-order cell and then starts a fresh load.
     */
    public void setOrders(ObjectList<Order> orders) {
        this.orders = orders;
        listView.refreshData();
        listView.scrollToPosition(0);
        if (this.orders == null) {
            // load orders
            OrderListLoader loader = new OrderListLoader();
            loader.load(this);
        }
    }

    @Override
    public void onListOrdersResponse(ObjectList<Order> orders) {
        this.orders = orders;
        // If no list view is set yet, the orders are only stored.
        if (listView != null) {
            listView.refreshData();
        }
    }
}

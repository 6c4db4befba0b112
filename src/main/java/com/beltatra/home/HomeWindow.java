/*
 * Hosts the home list and keeps it current. On construction it registers for broadcast messages
 * and builds a HomeListAdapter from the current design library and feed photos. When attached it
 * may reload lookbooks and then the feed, replacing the adapter's feed and refreshing the list,
 * and it may fetch offers. Broadcast messages make the adapter recompute its header rows,
 * sometimes load orders or show an order-ready alert, and then refresh the list. It also serves as
 * the pick listener for previews and sets badges on the ModuleListWindow it is given.
 */
package com.beltatra.home;

import android.view.View;
import android.widget.TextView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.feed.FeedItem;
import com.beltatra.feed.FeedLoader;
import com.beltatra.order.Order;
import com.beltatra.order.OrderStatus;
import com.beltatra.order.detail.OrderDetailAction;
import com.beltatra.order.message.MessageResult;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.util.BadgeType;
import com.beltatra.presto.util.FilePropertyMap;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.Titlebar;
import com.beltatra.presto.view.UIListView;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.marketing.OffersFetcher;
import com.beltatra.studio.order.list.OrderListLoader;
import com.beltatra.studio.project.ProjectOpener;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.design.BackgroundPickListener;
import com.beltatra.studio.project.chooser.DesignPreviewWindow;
import com.beltatra.studio.project.lookbook.LookbookLoader;
import com.beltatra.studio.user.UserManager;

public class HomeWindow extends BaseWindow implements BackgroundPickListener, MessageListener {

    private HomeListAdapter adapter;
    private final ModuleListWindow moduleWindow;
    private UIListView listView;

    public HomeWindow(ModuleListWindow moduleWindow) {
        super(R.layout.home_window, null);

        this.moduleWindow = moduleWindow;

        BeltatraApp.get().mBroadcaster.addListener(this);
        // Builds the adapter from the library and photos already in memory; later loads replace
        // its feed in loadFeed.
        setupList();
    }

    /**
     * Returns true only the first time an order id is seen: the id is appended to the
     * ordersVisited list in settings, which are saved right away. A missing list starts empty.
     */
    private boolean markOrderVisited(String orderId) {
        FilePropertyMap options = BeltatraApp.get().mSettings;

        @SuppressWarnings("unchecked")
        ObjectList<String> orders = options.getList("ordersVisited");
        if (orders == null)
            orders = new ObjectList<String>();

        int num = orders.size();
        for (int i = 0; i < num; i++) {
            if (orders.get(i).equals(orderId))
                return false;
        }
        orders.add(orderId);
        options.putObject("ordersVisited", orders);
        options.save();
        return true;
    }

    /**
     * The count shows on the titlebar menu badge only when it is above zero; zero hides the badge.
     */
    private void setBadgeCount(int badge) {
        Titlebar titlebar = (Titlebar) findView(R.id.titlebarId);
        TextView badgeNum = (UITextView) titlebar.findViewById(R.id.hamburgerBadgeId);
        badgeNum.setText(StringUtil.formatInt(badge));
        badgeNum.setVisibility((badge > 0) ? View.VISIBLE : View.GONE);
    }

    @SuppressWarnings("unchecked")
    private ObjectList<FeedItem> buildFeed() {
        ObjectList items = new ObjectList();
        ObjectList designs = BeltatraApp.get().mDesignLibrary.getDesigns(500);
        ObjectList<? extends FeedItem> photos = BeltatraApp.get().mFeedPhotos;

        // interleave feed photos with library designs
        int max = Math.max(photos.size(), designs.size());
        for (int i = 0; i < max; i++) {
            if (i < photos.size())
                items.add(photos.get(i));
            if (i < designs.size())
                items.add(designs.get(i));
        }

        return items;
    }

    /**
     * On success the feed is rebuilt from the fresh data and the list is refreshed, which also
     * updates the grid row count; on error the previous feed stays.
     */
    private void loadFeed() {
        new FeedLoader().load(new FeedLoader.FeedLoadCallback() {
            @Override
            public void onLoaded() {
                adapter.setFeedItems(buildFeed());
                listView.refreshData();
            }

            @Override
            public void onError(String s) {
            }
        });
    }

    /**
     * The feed loads only after lookbooks succeed, so a lookbook failure leaves the feed as it
     * was.
     */
    private void loadLookbooks() {
        new LookbookLoader().load(new LookbookLoader.LoadCallback() {
            @Override
            public void onSuccess() {
                loadFeed();
            }

            @Override
            public void onError(String s) {
            }
        });
    }

    // BackgroundPickListener
    @Override
    public void onBackgroundChosen(BackgroundItem item, BaseWindow previewWindow) {
        // A pick made from a design preview opens the project; any other pick first shows a
        // preview, with this window as its listener.
        if (previewWindow instanceof DesignPreviewWindow) {
            new ProjectOpener().open(item);
        } else {
            WindowManager.get().pushWindow(new DesignPreviewWindow(item, false, this));
        }
    }

    public void addMessage(String message, BadgeType badge, String badgeText) {
        // The menu badge is set to 1 whatever it showed before, not increased.
        moduleWindow.setBadge(message, badge, badgeText);
        setBadgeCount(1);
    }

    @Override
    public void onAttached() {
        super.onAttached();

        EventBus.getInstance().dispatch(AnalyticsEvent.homeWindow);

        if (BeltatraApp.get().mDesignLibrary.isCacheExpired()) {
            loadLookbooks();
        }

        // Offers are fetched only for a signed-in user and only when the last fetch is stale.
        if (BeltatraApp.get().mOffers.isStaleFetch() && UserManager.getInstance().getCurrentUser() != null) {
            OffersFetcher fetcher = new OffersFetcher();
            fetcher.fetchOffers(null);
        }
    }

    public void updateBadge() {
        // Counts up to two sources, a start message and new offers, and sets a module badge for
        // each before showing the total; with neither, the titlebar badge is hidden.
        int badgeVal = 0;

        MessageResult message = BeltatraApp.get().mStartMessage;
        if (message != null) {
            moduleWindow.setBadge("order", message.type.style, "1");
            badgeVal++;
        }

        if (BeltatraApp.get().mOffers.hasNewOffers()) {
            moduleWindow.setBadge("offers", BadgeType.NORMAL, "!");
            badgeVal++;
        }

        setBadgeCount(badgeVal);
    }

    public void setupList() {
        // Called from the constructor; calling it again builds a new adapter from the current feed
        // and replaces the list's provider.
        adapter = new HomeListAdapter(buildFeed(), this);

        listView = (UIListView) findView(R.id.galleryListId);
        listView.setDataProvider(adapter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void listenToMessage(int event, Object src, Object data) {
        // Each handled code recomputes the adapter's header rows and ends with one list refresh;
        // any other code leaves the list alone.
        boolean update = false;

        if (event == 10100) {
            adapter.refreshItems();
            // Starts an orders load after the header rows are recomputed.
            new OrderListLoader().load(null);
            update = true;
        } else if (event == 10702) {
            adapter.refreshItems();
            update = true;

            // The data is read as the order list, and only its first entry decides whether the
            // alert appears.
            ObjectList<Order> orders = (ObjectList<Order>) data;
            adapter.updateOrders(orders);
            if (!orders.isEmpty()) {
                final Order order = orders.get(0);
                // markOrderVisited runs only for a completed first order, so only those ids are
                // recorded, and each one triggers the alert once.
                if (order.status == OrderStatus.COMPLETED && markOrderVisited(order.orderId)) {
                    AlertWindow.Builder builder = new AlertWindow.Builder();
                    builder.setTitleRes(R.string.order_ready_title);
                    builder.setMessageRes(R.string.order_ready_prompt);
                    builder.addButtonRes(R.string.button_later, 0);
                    builder.addButtonRes(R.string.button_view_photo, 1);
                    builder.show(new AlertWindow.AlertCallback() {
                        @Override
                        public void onButtonClick(AlertWindow window, int index) {
                            new OrderDetailAction(order).execute();
                        }
                    });
                }
            }
        } else if (event == 10101 || event == 10105 || event == 10800 || event == 10801) {
            adapter.refreshItems();
            update = true;
        }

        if (update)
            listView.refreshData();
    }
}

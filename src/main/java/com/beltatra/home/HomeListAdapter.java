/*
 * Supplies the home screen list: a few header rows whose layouts depend on the user's orders,
 * subscription and stored projects, followed by rows of feed thumbnails. refreshItems decides the
 * header rows and stores their layout ids in itemTypes, rebuilding them only when the computed
 * state changes. GridHelper maps the remaining positions onto slices of feedItems. getCount,
 * getItemViewType and getView all treat positions below itemTypes.size() as header rows and
 * subtract that size for grid rows, so header changes need a list refresh before the next bind.
 * Header helpers are created lazily on first bind and reused.
 */
package com.beltatra.home;

import android.view.View;
import android.view.ViewGroup;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.feed.FeedItem;
import com.beltatra.home2.HomeProjectClickListener;
import com.beltatra.home2.LookbookCarouselAdapter;
import com.beltatra.home2.OrderListAdapter;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.membership.MembershipModule;
import com.beltatra.studio.project.ProjectOpener;
import com.beltatra.studio.project.ProjectStore;
import com.beltatra.studio.project.design.BackgroundPickListener;
import com.beltatra.studio.project.chooser.DesignPreviewWindow;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

/**
 * Rows are a short header list from itemTypes, followed by a gallery grid built from feedItems.
 */
class HomeListAdapter implements ItemAdapter {

    /**
     * Header layouts are boxed Integer so they can be stored in itemTypes; getView unboxes the
     * stored value into an int, so comparisons against these are by value.
     */
    private static final Integer noOrdersLayout = R.layout.home_start_no_orders;
    private static final Integer newOrderLayout = R.layout.home_start_new_order;

    private static final Integer ordersCellLayout = R.layout.home_orders_cell;
    private static final Integer membershipCellLayout = R.layout.home_membership_cell;
    private static final Integer projectCellLayout = R.layout.home_project_cell;
    private static final Integer lookbooksCellLayout = R.layout.home_lookbooks_cell;
    private static final Integer sectionTitleLayout = R.layout.home_section_title;

    /**
     * Phone and tablet each cycle through three row layouts; the length here becomes GridHelper's
     * layoutCount and so the period of grid view types.
     */
    private static final int[] smallGalleryLayouts = {
            R.layout.home_gallery1_cell,
            R.layout.home_gallery2_cell,
            R.layout.home_gallery3_cell
    };

    private static final int[] largeGalleryLayouts = {
            R.layout.home_gallery4_cell,
            R.layout.home_gallery5_cell,
            R.layout.home_gallery6_cell
    };

    /**
     * Thumbnail views are filled in this order, one per column; a row uses at most columnCount of
     * them, so phones use the first three and tablets all five.
     */
    private static final int[] thumbnailIds = {
            R.id.orderThumbnail1Id,
            R.id.orderThumbnail2Id,
            R.id.orderThumbnail3Id,
            R.id.orderThumbnail4Id,
            R.id.orderThumbnail5Id
    };

    private final BackgroundPickListener pickListener;
    /**
     * Created on first bind of their header cell and reused after that; ordersHelper staying null
     * also tells updateOrders that the orders cell has not been bound yet.
     */
    private OrderListAdapter ordersHelper;
    private HomeProjectClickListener projectsHelper;
    private LookbookCarouselAdapter lookbooksHelper;

    private final GridHelper gridHelper;
    private ObjectList<Integer> itemTypes;

    /**
     * Last computed header state. After refreshItems it is always 0, 2, 3 or 4, so the initial -1
     * makes the constructor's first refresh always build itemTypes.
     */
    private int membershipState;
    private boolean hasProjects;

    @SuppressWarnings("unchecked")
    private ObjectList<FeedItem> feedItems;

    /**
     * Whole-row taps do nothing; thumbnails and header buttons carry their own click listeners.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onItemTapped(View view, int position) {
    }

    HomeListAdapter(ObjectList<FeedItem> feedItems, BackgroundPickListener pickListener) {
        this.feedItems = feedItems;
        this.pickListener = pickListener;
        this.itemTypes = new ObjectList<Integer>();
        this.membershipState = -1;
        this.hasProjects = false;

        int[] layouts;
        // Tablet rows hold 5, 5, then 4 thumbnails per cycle, and phone rows hold 3 each;
        // GridHelper relies on the first two counts being equal.
        if (AppUtils.isTablet()) {
            layouts = largeGalleryLayouts;
            gridHelper = new GridHelper(5, 5, 4, layouts);
        } else {
            layouts = smallGalleryLayouts;
            gridHelper = new GridHelper(3, 3, 3, layouts);
        }

        // Runs after gridHelper and itemTypes exist, so itemTypes is filled before the first
        // getCount.
        refreshItems();
    }

    private void setupLookbooksCell(View parent) {
        if (lookbooksHelper == null)
            lookbooksHelper = new LookbookCarouselAdapter();
        lookbooksHelper.setup(
                (ViewGroup) parent, pickListener);
    }

    @Override
    public int getCount() {
        // Header rows come first, then whole thumbnail rows; 5 header rows and 20 phone feed items
        // give 5 + 6 = 11.
        return itemTypes.size() + gridHelper.getCount();
    }

    private void setupMembershipCell(View view) {
        view.findViewById(R.id.membershipActionId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MembershipModule().execute();
            }
        });
    }

    private void setupStartWithPhoto(View view) {
        view.findViewById(R.id.startWithPhotoId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ProjectOpener().open(null);
            }
        });
    }

    private void setupOrdersCell(View view) {
        if (ordersHelper == null)
            ordersHelper = new OrderListAdapter();
        ordersHelper.setup((ViewGroup) view);
    }

    private void setupProjectCell(View view) {
        if (projectsHelper == null)
            projectsHelper = new HomeProjectClickListener();
        projectsHelper.setup((ViewGroup) view);
    }

    private void setupNewOrderCell(View view) {
        view.findViewById(R.id.startWithPhotoId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ProjectOpener().open(null);
            }
        });

        view.findViewById(R.id.startSubscriptionId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MembershipModule().execute();
            }
        });
    }

    /**
     * Holds a feed index rather than the item, so the item is read from whatever feedItems holds
     * at tap time; after setFeedItems the same index points into the new list.
     */
    private class ThumbnailClickListener extends WindowManager.SingleTapClickListener {

        private final int position;

        ThumbnailClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onTap(View view) {
            FeedItem item = feedItems.get(position);

            // The event carries the tapped item's project id and its isEnabled flag.
            EventBus.EventBuilder builder = EventBus.begin(AnalyticsEvent.selectFeedItem);
            builder.put("selected_design", item.getProject().getId());
            builder.put("is_user_photo", item.isEnabled());
            builder.send();

            // The preview gets the same pick listener the adapter was built with, so a pick made
            // there reaches the owner of this list.
            WindowManager.get().pushWindow(new DesignPreviewWindow(item, true, pickListener));
        }
    }

    /**
     * Maps grid rows to slices of the feed. Each cycle is layouts.length rows, and only the last row
     * of a cycle may be shorter, by columnOffset. The first two column counts are taken to be
     * equal.
     */
    private class GridHelper {

        private final int[] layouts;

        private final int columnCount;
        private final int columnOffset;
        private final int layoutCount;
        private final int cycleSize;

        /**
         * cycleSize is how many feed items one full cycle of rows uses, and columnOffset is how
         * many fewer the last row of a cycle holds. Tablet 5, 5, 4 gives cycleSize 14, columnCount
         * 5 and columnOffset 1; phone 3, 3, 3 gives 9, 3 and 0.
         */
        GridHelper(int col1, int col2, int col3, int[] layouts) {
            this.layouts = layouts;
            this.layoutCount = layouts.length;
            this.cycleSize = col1 + col2 + col3;
            this.columnCount = Math.max(Math.max(col1, col2), col3);
            this.columnOffset = col1 - col3;
        }

        int getCount() {
            int count = feedItems.size();
            // Only full rows are counted, so leftover thumbnails are not shown. Phone with 20
            // items: (20/9)*3 + (2/3) = 6 rows. Tablet with 25 items: (25/14)*3 + (11/5) = 5
            // rows.
            return (count / cycleSize) * layoutCount + (count % cycleSize) / columnCount;
        }

        /**
         * Grid row i uses layout i mod layoutCount, and getItemViewType reports this value so rows
         * of different layouts are not reused for one another.
         */
        int getLayoutIndex(int i) {
            return (i % layoutCount);
        }

        View createView(ViewGroup parent, int i) {
            return ViewUtils.inflateLayout(layouts[i], parent);
        }

        /**
         * The start index is i rows of columnCount, minus one for each finished cycle when rows
         * are uneven. On a tablet, row 3 starts at 15 - 1 = 14, the first item of the second
         * cycle; row 2 starts at 10 and, ending its cycle, holds four items, 10 to 13. Phone rows
         * start at 3 * i with no adjustment.
         */
        void bindView(View view, int i) {
            int index = i * columnCount;
            if (columnOffset != 0)
                index -= i / layoutCount;

            // (i + 1) % layoutCount == 0 marks the last row of a cycle, the only row that may be
            // shorter.
            int maxCol = (i + 1) % layoutCount == 0 ? columnCount - columnOffset : columnCount;

            for (int j = 0; j < maxCol; j++, index++) {
                UIImageView thumbnail = (UIImageView) view.findViewById(thumbnailIds[j]);
                thumbnail.loadUrl(feedItems.get(index).getThumbnailUrl(), 300);
                // Each thumbnail gets its own listener carrying the feed index it shows.
                thumbnail.setOnClickListener(new ThumbnailClickListener(index));
            }
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Header rows report their layout resource id as their type, and grid rows report 0 to
        // layoutCount - 1. With 5 header rows, phone position 7 is grid row 2, so its type is 2.
        if (i < itemTypes.size())
            return itemTypes.get(i);

        // offset by the number needed at start
        i -= itemTypes.size();
        return gridHelper.getLayoutIndex(i);
    }

    @Override
    public View getView(ViewGroup parent, View view, int i) {
        // A newly inflated view is returned without binding; content and listeners are set only
        // when getView is called with an existing view.
        if (view == null) {
            if (itemTypes.contains(i))
                return ViewUtils.inflateLayout(i, parent);
            return gridHelper.createView(parent, i);
        }

        // Each bind reattaches the click listeners or helper for the row's layout; a layout with
        // no match, such as the section title, is returned as it is.
        if (i < itemTypes.size()) {
            int layout = itemTypes.get(i);
            if (layout == newOrderLayout)
                setupNewOrderCell(view);
            else if (layout == ordersCellLayout)
                setupOrdersCell(view);
            else if (layout == noOrdersLayout)
                setupStartWithPhoto(view);
            else if (layout == projectCellLayout)
                setupProjectCell(view);
            else if (layout == lookbooksCellLayout)
                setupLookbooksCell(view);
            else if (layout == membershipCellLayout)
                setupMembershipCell(view);
            return view;
        }

        // offset by the number needed at start
        i -= itemTypes.size();
        gridHelper.bindView(view, i);
        return view;
    }

    /**
     * Replaces the feed without notifying the list; the caller must refresh the list so getCount
     * sees the new size.
     */
    void setFeedItems(@SuppressWarnings("unchecked") ObjectList feedItems) {
        this.feedItems = feedItems;
    }

    void refreshItems() {
        // State rules: no user, or a user with neither subscription nor orders, gives 0 when
        // membership is enabled and 3 otherwise. A subscription gives 3 without orders and 4 with
        // them. Orders without a subscription give 2 when membership is enabled and 4 otherwise.
        // Every path assigns a value, so this local copy of the old state is always overwritten.
        int membershipState = this.membershipState;

        boolean membershipEnabled = BeltatraApp.get().mMembershipEnabled;
        UserManager usrManager = UserManager.getInstance();
        UserAccount user = usrManager.getCurrentUser();

        if (user == null || (!user.hasActiveSubscription() && !user.hasOrders)) {
            if (membershipEnabled)
                membershipState = 0;
            else
                membershipState = 3;
        } else {
            if (user.hasActiveSubscription()) {
                if (!user.hasOrders)
                    membershipState = 3;
                else
                    membershipState = 4;
            } else if (user.hasOrders) {
                if (membershipEnabled)
                    membershipState = 2;
                else
                    membershipState = 4;
            }
        }

        // Whether a projects row appears depends only on whether a ProjectStore instance exists.
        boolean hasProjects = ProjectStore.getInstance() != null;
        // itemTypes is rebuilt only when the state or the project flag changes, so repeated calls
        // for the same user leave header rows and their positions untouched.
        if ((this.membershipState != membershipState) || (this.hasProjects != hasProjects)) {
            this.membershipState = membershipState;
            this.hasProjects = hasProjects;

            // Row order is the membership cell (state 2 only), the projects cell, the state's
            // start or orders cell, lookbooks, then the title above the grid. With orders but no
            // subscription, membership enabled and projects present, that is five header rows.
            itemTypes.clear();
            if (this.membershipState == 2)
                itemTypes.add(membershipCellLayout);
            if (hasProjects)
                itemTypes.add(projectCellLayout);

            switch (this.membershipState) {
                case 0:
                    itemTypes.add(newOrderLayout);
                    break;
                case 2:
                    itemTypes.add(ordersCellLayout);
                    break;
                case 3:
                    itemTypes.add(noOrdersLayout);
                    break;
                case 4:
                    itemTypes.add(ordersCellLayout);
                    break;
            }
            itemTypes.add(lookbooksCellLayout);
            itemTypes.add(sectionTitleLayout);
        }
    }

    void updateOrders(ObjectList orders) {
        // Before the orders cell is bound there is no helper to receive the list, so a non-empty
        // list only triggers a header refresh; afterwards the list goes straight to the helper.
        if (ordersHelper == null) {
            if ((orders != null) && !orders.isEmpty())
                refreshItems();
            return;
        }
        ordersHelper.setOrders(orders);
    }
}

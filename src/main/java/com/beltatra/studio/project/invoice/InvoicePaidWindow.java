/*
 * Confirms a completed purchase by showing its order number and thumbnail and starting an order
 * list reload. Once attached, it removes the windows beneath it down to the root. Its My Orders
 * button closes it and runs the order list module.
 */
package com.beltatra.studio.project.invoice;

import android.widget.TextView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.order.list.OrderListLoader;
import com.beltatra.studio.order.list.OrderListModule;

public class InvoicePaidWindow extends BaseWindow {
    public InvoicePaidWindow(String orderNumber, Photo thumbnail) {
        super(R.layout.invoice_paid_window, AnalyticsEvent.orderCompletedWindow);
        // Bind the order number and thumbnail
        TextView orderNumberView = (TextView) findView(R.id.orderNumberId);
        StringUtil.TextTemplate orderNumberTemplate = StringUtil.createTemplate(R.string.purchase_order_number);
        // The {id} placeholder in the purchase_order_number text is replaced by orderNumber, and
        // the result is set as HTML.
        orderNumberTemplate.withKeys("{id}");
        orderNumberTemplate.replaceKeys(orderNumber);
        orderNumberView.setText(orderNumberTemplate.toHtml());
        UIImageView imageView = (UIImageView) findView(R.id.orderPhotoId);
        imageView.setPhoto(thumbnail);

        // Refresh the orders list
        OrderListLoader orderListLoader = new OrderListLoader();
        orderListLoader.load(null);
    }

    @Override
    public void onItemSelected(int itemId) {
        switch (itemId) {
            // Any other item id is ignored; this window is dismissed before the order list module
            // runs.
            case R.id.myOrdersBtnId:
                dismiss();
                OrderListModule orderListModule = new OrderListModule();
                orderListModule.execute();
                break;
        }
    }

    @Override
    public void onAttached() {
        // The base attach handling runs first, and then everything under this window is removed.
        super.onAttached();
        // The purchase is complete, so clear the window stack.
        WindowManager.get().removeUntilRoot(this);
    }
}

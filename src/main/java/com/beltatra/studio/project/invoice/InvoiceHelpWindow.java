/*
 * Shows the invoice help layout as a window, logged with the place-order-help analytics event.
 */
package com.beltatra.studio.project.invoice;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;

/** Window showing help about the invoice. */
class InvoiceHelpWindow extends BaseWindow {
    InvoiceHelpWindow() {
        super(R.layout.invoice_help_window, AnalyticsEvent.placeOrderHelpWindow);
    }
}

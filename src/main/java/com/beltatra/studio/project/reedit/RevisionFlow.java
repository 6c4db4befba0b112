/*
 * Guides a user through buying a revision of an existing order. confirmPurchase first requires a
 * signed-in user, then shows either a free-revision prompt or a priced prompt built from
 * reeditPrice; clicking a button opens a request form. Saving the form calls startRevision. Free
 * revisions use a placeholder invoice, and paid ones fetch an invoice from the credit list. Either
 * way, the result is an InvoiceWindow hosted by a RevisionPayment, which handles payment and
 * upload from there.
 */
package com.beltatra.studio.project.reedit;

import com.beltatra.order.detail.OrderDetail;
import com.beltatra.request.CustomRequestWindow;
import com.beltatra.request.Request;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.invoice.Invoice;
import com.beltatra.studio.project.invoice.InvoiceFetcher;
import com.beltatra.studio.project.invoice.InvoiceType;
import com.beltatra.studio.project.invoice.InvoiceWindow;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

public class RevisionFlow {

    /**
     * Supplies remainingReedit and reeditPrice here, and is handed on to RevisionPayment.
     */
    private final OrderDetail api;

    public RevisionFlow(OrderDetail api) {
        this.api = api;
    }

    public void confirmPurchase() {
        // The prompt appears only once requireUser hands back a user.
        UserManager.getInstance().requireUser(R.string.signup_prompt_purchase, new UserManager.UserCallback() {
            @Override
            public void onUserReady(UserAccount user) {
                // A positive remainingReedit means the revision is free, so no price is shown.
                if (api.remainingReedit > 0) {
                    AlertWindow.Builder builder = new AlertWindow.Builder();
                    builder.setTitleRes(R.string.revision_free_title);
                    builder.setMessageRes(R.string.revision_free_msg);
                    builder.addButtonRes(R.string.button_no, 0);
                    builder.addButtonRes(R.string.button_yes, 10405);
                    builder.show(new AlertWindow.AlertCallback() {
                        @Override
                        public void onButtonClick(AlertWindow window, int buttonIndex) {
                            showPurchaseForm();
                        }
                    });
                } else {
                    // The formatted price replaces {price} in the title template.
                    String priceString = StringUtil.formatCurrency(api.reeditPrice, true);
                    StringUtil.TextTemplate template = StringUtil.createTemplate(R.string.revision_price_title);
                    template.withKeys("{price}");
                    template.replaceKeys(priceString);
                    String messageTitle = template.getResult();
                    AlertWindow.Builder builder = new AlertWindow.Builder();
                    builder.setTitle(messageTitle);
                    builder.setMessageRes(R.string.revision_price_msg);
                    builder.addButtonRes(R.string.button_no, 0);
                    builder.addButtonRes(R.string.button_yes, 10405);
                    builder.show(new AlertWindow.AlertCallback() {
                        @Override
                        public void onButtonClick(AlertWindow window, int buttonIndex) {
                            showPurchaseForm();
                        }
                    });
                }
            }
        });
    }

    private void showPurchaseForm() {
        // A fresh empty Request; the form fills it and hands it back through onSave.
        Request request = new Request();
        CustomRequestWindow.SaveListener listener = new CustomRequestWindow.SaveListener() {
            @Override
            public void onSave(BaseWindow sender, Request request) {
                startRevision(request);
            }
        };
        CustomRequestWindow window = new CustomRequestWindow(request, false, listener);
        WindowManager.get().presentWindowAsForm(window, false);
    }

    private void startRevision(final Request customRequest) {
        // Free revisions skip the invoice fetch; RevisionPayment then receives the placeholder
        // REVISION invoice.
        if (api.remainingReedit > 0) {
            Invoice placeholderInvoice = new Invoice(InvoiceType.REVISION);
            pushRevisionWindow(placeholderInvoice, customRequest);
        } else {
            // Same list that RevisionPayment.getEditOptions returns: RE1 with count 1 and RE2 with
            // the attachment count.
            ObjectList<PropertyBag> itemList = RevisionPayment.buildCreditList(customRequest);
            InvoiceFetcher fetcher = new InvoiceFetcher();
            fetcher.fetch(InvoiceType.REVISION, null, itemList, null, new InvoiceFetcher.InvoiceListener() {
                @Override
                public void onInvoiceLoaded(Invoice invoice) {
                    pushRevisionWindow(invoice, customRequest);
                }
            });
        }
    }

    /**
     * The handler gets the request so it can send and upload it once the invoice is placed.
     */
    private void pushRevisionWindow(Invoice invoice, Request request) {
        RevisionPayment handler = new RevisionPayment(api, request);
        InvoiceWindow window = new InvoiceWindow(invoice, false, handler, null, null);
        WindowManager.get().pushWindow(window);
    }

}

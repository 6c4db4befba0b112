/*
 * Presents an invoice for review before an order is placed: preview photo, ETA, banners, price
 * rows, a design summary and an optional editor choice. The host supplies the bundle, edit
 * options, design items and custom request, and it receives placeOrder with the current invoice
 * and the chosen editor. Actions that change the quote, namely saving a custom request, applying a
 * promo code or a broadcast message, fetch a new invoice through a fresh InvoiceFetcher, replace
 * the invoice field and redraw the affected sections. Every update method reads the invoice field,
 * so each must run after that field is replaced.
 */
package com.beltatra.studio.project.invoice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.editors.Editor;
import com.beltatra.editors.EditorChoices;
import com.beltatra.editors.EditorSelectWindow;
import com.beltatra.request.CustomRequestWindow;
import com.beltatra.request.Request;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UITextButton;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.ToastHelper;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.marketing.offer.PromoCodeDialog;
import com.beltatra.studio.membership.MembershipModule;
import com.beltatra.studio.project.pricing.OrderItem;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.math.BigDecimal;

public class InvoiceWindow extends BaseWindow implements MessageListener, EditorSelectWindow.EditorSelectListener {
    /**
     * Replaced wholesale on every reload; all update methods and placeOrder read whichever invoice
     * is stored here at the time.
     */
    private Invoice invoice;
    /**
     * Passed on unchanged to CustomRequestWindow when the custom request is opened.
     */
    private boolean editable;
    private Photo photo;
    private InvoiceHost host;
    private EditorChoices editorList;
    /**
     * Null until the user picks an editor, and placeOrder receives it as it is.
     */
    private Editor selectedEditor;
    /**
     * Set only once the server accepts a code, and then sent with every later reload; while null,
     * no code is sent.
     */
    private String promoCode;

    /**
     * The fields are assigned before bindViews because it reads invoice, photo and editorList, and
     * its update methods read host. The broadcaster listener registered here is removed again in
     * onShown.
     */
    public InvoiceWindow(Invoice invoice, boolean editable, InvoiceHost host, EditorChoices editorList, Photo photo) {
        super(R.layout.invoice_window, AnalyticsEvent.placeOrderWindow);
        this.invoice = invoice;
        this.host = host;
        this.editorList = editorList;
        this.editable = editable;
        this.photo = photo;
        BeltatraApp.get().mBroadcaster.addListener(this);
        bindViews();
    }

    /**
     * Inflates one summary row with no parent and sets its text; the caller adds it to the summary
     * container.
     */
    private View createLineItem(String previewText) {
        View lineItem = ViewUtils.inflateLayout(R.layout.invoice_line_item, null);
        UITextView previewView = (UITextView) lineItem.findViewById(R.id.lineItemId);
        previewView.setText(previewText);
        return lineItem;
    }

    private View createGuaranteeItem() {
        return ViewUtils.inflateLayout(R.layout.invoice_line_item_guarantee, null);
    }

    /**
     * Needs a non-null custom request from the host. It fills {msg} with the request's message and
     * {total} with the attachment count, so two attachments show as 2.
     */
    private View createCustomRequestItem() {
        View lineItem = ViewUtils.inflateLayout(R.layout.invoice_line_item_custom_request, null);
        Request customRequest = host.getCustomRequest();

        UITextView messageView = (UITextView) lineItem.findViewById(R.id.customMessageId);
        StringUtil.TextTemplate customTextTemplate = StringUtil.createTemplate(R.string.lineitem_custom_text);
        customTextTemplate.withKeys("{msg}");
        customTextTemplate.replaceKeys(customRequest.getMsg());
        messageView.setText(customTextTemplate.toHtml());

        UITextView attachmentView = (UITextView) lineItem.findViewById(R.id.attachmentsId);
        StringUtil.TextTemplate attachmentTemplate = StringUtil.createTemplate(R.string.lineitem_attachments);
        attachmentTemplate.withKeys("{total}");
        attachmentTemplate.replaceKeys(StringUtil.formatInt(customRequest.getAttachments().size()));
        attachmentView.setText(attachmentTemplate.toHtml());

        return lineItem;
    }

    /**
     * Uses the cached promoCode together with the host's current bundle and edit options. Only the
     * banners, totals and design summary are redrawn; the ETA text and the delay warning stay as
     * they were bound at construction.
     */
    private void reloadInvoice() {
        InvoiceFetcher fetcher = new InvoiceFetcher();
        fetcher.fetch(invoice.type, host.getBundleId(), host.getEditOptions(), promoCode, new InvoiceFetcher.InvoiceListener() {
            @Override
            public void onInvoiceLoaded(Invoice invoice) {
                InvoiceWindow.this.invoice = invoice;

                updateBanners();
                updateTotals();
                updateDesignSummary();
            }
        });
    }

    /**
     * Each optional row is shown only for a strictly positive amount, so a zero or negative
     * discount, credit or fee hides its row. Discounts and credits are shown negated: a
     * discountCredits of 3.00 appears as the formatted value of -3.00.
     */
    private void updateTotals() {
        boolean hasDiscount = invoice.discountCredits.compareTo(BigDecimal.ZERO) > 0;
        boolean hasCredits = invoice.creditsToDebit.compareTo(BigDecimal.ZERO) > 0;
        boolean hasFees = invoice.processingFee.compareTo(BigDecimal.ZERO) > 0;

        TextView subTotal = (TextView) findView(R.id.itemsSubtotalId);
        subTotal.setText(StringUtil.formatCurrency(invoice.productPrice, false));

        findView(R.id.discountsContainerId).setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
        if (hasDiscount) {
            TextView discountSubtotal = (TextView) findView(R.id.discountsSubtotalId);
            discountSubtotal.setText(StringUtil.formatCurrency(invoice.discountCredits.negate(), false));
        }

        findView(R.id.creditsContainerId).setVisibility(hasCredits ? View.VISIBLE : View.GONE);
        findView(R.id.creditsRemainingContainerId).setVisibility(hasCredits ? View.VISIBLE : View.GONE);
        if (hasCredits) {
            UserAccount user = UserManager.getInstance().getCurrentUser();
            // The remaining figure comes from the user's account balance, not from the invoice.
            BigDecimal availableCredits = user.getCredits();
            TextView creditsSubtotal = (TextView) findView(R.id.creditsSubtotalId);
            creditsSubtotal.setText(StringUtil.formatCurrency(invoice.creditsToDebit.negate(), false));
            TextView creditsRemaining = (TextView) findView(R.id.creditsRemainingId);
            creditsRemaining.setText(StringUtil.formatCurrency(availableCredits, false));
        }

        findView(R.id.feesContainerId).setVisibility(hasFees ? View.VISIBLE : View.GONE);
        if (hasFees) {
            TextView feesSubtotal = (TextView) findView(R.id.feesSubtotalId);
            feesSubtotal.setText(StringUtil.formatCurrency(invoice.processingFee, false));
        }

        TextView orderTotal = (TextView) findView(R.id.orderTotalId);
        orderTotal.setText(StringUtil.formatCurrency(invoice.totalAmount, false));

        View apply = findView(R.id.promoCodeBtnId);
        // The promo code button is hidden for revisions.
        apply.setVisibility(invoice.isRevision() ? View.GONE : View.VISIBLE);

        // The fine print switches to the fee wording whenever the fee is above zero, the same
        // condition as hasFees.
        boolean feeApplied = invoice.processingFee.floatValue() > 0;
        TextView finePrint = (TextView) findView(R.id.finePrintId);
        finePrint.setText(feeApplied ? R.string.order_agreement_fees : R.string.order_agreement);
    }

    /**
     * There are three cases. Users with no orders get whatever offer banner mOffers binds and
     * never the membership banner. Revisions get neither banner. Everyone else gets the membership
     * banner only if no offer was bound and they have no active subscription.
     */
    private void updateBanners() {
        View membershipBanner = findView(R.id.membershipBannerId);
        View specialBanner = findView(R.id.specialBannerId);

        UserAccount user = UserManager.getInstance().getCurrentUser();
        if (!user.hasOrders) {
            membershipBanner.setVisibility(View.GONE);
            BeltatraApp.get().mOffers.bindDiscountBanner(specialBanner, invoice);
        } else if (invoice.isRevision()) {
            membershipBanner.setVisibility(View.GONE);
            specialBanner.setVisibility(View.GONE);
        } else {
            boolean offerBound = BeltatraApp.get().mOffers.bindDiscountBanner(specialBanner, invoice);
            // Show the membership banner only when no offer is shown and the user is not a member
            membershipBanner.setVisibility(!offerBound && !user.hasActiveSubscription() ? View.VISIBLE : View.GONE);
        }

        // Runs after the cases above, so a disabled membership feature hides the banner whatever
        // those cases decided.
        if (!BeltatraApp.get().mMembershipEnabled) membershipBanner.setVisibility(View.GONE);
    }

    /**
     * On save the host gets the new request, a reload starts, and the summary is rebuilt at once
     * from the current invoice; when the reload returns, it rebuilds the summary again with the
     * new invoice.
     */
    private void editCustomRequest() {
        Request customRequest = host.getCustomRequest();
        CustomRequestWindow.SaveListener listener = new CustomRequestWindow.SaveListener() {
            @Override
            public void onSave(BaseWindow window, Request customRequest) {
                ToastHelper.showToastRes(R.string.custom_req_updated);
                window.dismiss();

                host.setCustomRequest(customRequest);
                reloadInvoice();
                updateDesignSummary();
            }
        };
        CustomRequestWindow customRequestWindow = new CustomRequestWindow(customRequest, editable, listener);
        WindowManager.get().presentWindowAsForm(customRequestWindow, false);
    }

    private void bindViews() {
        // Bind purchase view elements with information
        if (photo != null) {
            UIImageView invoiceImageView = (UIImageView) findView(R.id.invoiceImageId);
            invoiceImageView.setPhoto(photo);
        } else {
            findView(R.id.invoicePreviewId).setVisibility(View.GONE);
        }

        // Display proper ETA message
        StringUtil.TextTemplate bundleETATemplate = StringUtil.createTemplate(invoice.eta / 3600 == 1 ? R.string.time_estimated_singular : R.string.time_estimated_plural);
        // Both the text choice and the number use integer division of eta by 3600: 86400 gives 24
        // with the plural text, 5400 gives 1 with the singular text, and anything below 3600 gives
        // 0 with the plural text.
        bundleETATemplate.withKeys("{hour}");
        bundleETATemplate.replaceKeys(StringUtil.formatInt(invoice.eta / 3600));
        String orderETA = bundleETATemplate.getResult();
        TextView orderETAView = (TextView) findView(R.id.placeOrderETAId);
        orderETAView.setText(orderETA);

        // These run here as well as after each reload, so the first screen matches later
        // refreshes.
        updateBanners();
        updateTotals();
        updateDesignSummary();

        // Show warning if there are predicted delays
        if (invoice.delayWarningMessage != null && !invoice.delayWarningMessage.isEmpty())
            AlertWindow.showMessage(invoice.delayWarningMessage);

        UITextView editorName = (UITextView) findView(R.id.selectedEditorNameId);
        // Starts with the no-editor name until onEditorSelected replaces it.
        editorName.setText(StringUtil.getResourceString(R.string.editor_banner_format) + StringUtil.getResourceString(R.string.no_editor_selected_name));

        UserAccount user = UserManager.getInstance().getCurrentUser();
        boolean membershipFlow = (BeltatraApp.get().mMembershipEnabled || user.hasActiveSubscription());
        // The picker is hidden when there is no editor list, when there are no recent editors, or
        // when membership is neither enabled nor held as an active subscription. A visible picker
        // can still lead to promptMembership in chooseEditor.
        if (editorList == null || editorList.recent.size() == 0 || !membershipFlow) {
            ConstraintLayout editorSelect = (ConstraintLayout) findView(R.id.selectedEditorViewId);
            editorSelect.setVisibility(View.GONE);
        }
    }

    /**
     * An invoice with zero orders hides every summary part, including the edit request button;
     * otherwise the container is rebuilt from scratch.
     */
    private void updateDesignSummary() {
        if (invoice.orderCount == 0) {
            findView(R.id.invoiceOrderSummaryTitleId).setVisibility(View.GONE);
            findView(R.id.invoiceDesignSummaryTitleId).setVisibility(View.GONE);
            findView(R.id.invoiceDesignSummaryContentId).setVisibility(View.GONE);
            findView(R.id.editCustomRequestBtnId).setVisibility(View.GONE);
        } else {
            // Clean design items summary container
            ViewGroup summaryContainer = (ViewGroup) findView(R.id.designSummaryContainerId);
            // Clearing first is needed because this runs after every reload and save; without it,
            // rows would be added twice.
            summaryContainer.removeAllViews();

            // Revisions show no guarantee row or item rows, only the custom request row when there
            // is a message.
            if (!invoice.isRevision()) {
                // Add guarantee item
                summaryContainer.addView(createGuaranteeItem());

                // Create design summary from item list
                StringUtil.TextTemplate template;
                ObjectList<OrderItem> allItems = host.getDesignItems();
                // An item with a name shows that name. An unnamed item whose code matches the
                // background code shows the change-background text with the product name. Any
                // other unnamed item is skipped.
                for (OrderItem item : allItems) {
                    View lineItem;
                    if (item.name != null) lineItem = createLineItem(item.name);
                    else if (OrderItem.backgroundCode().equals(item.code)) {
                        template = StringUtil.createTemplate(R.string.lineitem_change_background);
                        template.withKeys("{name}");
                        template.replaceKeys(host.getProductName());
                        lineItem = createLineItem(template.getResult());
                    } else continue;
                    summaryContainer.addView(lineItem);
                }
            }

            // Add custom request item if present
            boolean hasCustomRequest = host.getCustomRequest().hasMsg();
            // The host must return a non-null request here; hasMsg alone decides both the extra
            // row and the button text.
            if (hasCustomRequest) summaryContainer.addView(createCustomRequestItem());

            UITextButton editRequestButton = (UITextButton) findView(R.id.editCustomRequestBtnId);
            editRequestButton.setText(StringUtil.getResourceString(hasCustomRequest ? R.string.edit_request : R.string.add_request));
            // The button is hidden for revisions, like the promo code button in updateTotals.
            editRequestButton.setVisibility(invoice.isRevision() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Button ids 1 and 2 identify Cancel and Continue; only Continue runs the membership module.
     */
    private void promptMembership() {
        AlertWindow.Builder builder = new AlertWindow.Builder();
        builder.setTitle("Become a Member");
        builder.setMessage("In order to unlock this feature, you need to enroll in a membership.");
        builder.addButton("Cancel", 1);
        builder.addButton("Continue", 2);
        builder.show(new AlertWindow.AlertCallback() {
            @Override
            public void onButtonClick(AlertWindow alert, int buttonId) {
                if (buttonId == 2) {
                    MembershipModule membershipModule = new MembershipModule();
                    membershipModule.execute();
                }
            }
        });
    }

    /**
     * The submitted code is sent as it is in a new fetch, and the returned invoice replaces the
     * current one whether or not the code worked.
     */
    private void applyPromoCode() {
        PromoCodeDialog promoCodeDialog = new PromoCodeDialog(invoice);
        PromoCodeDialog.PromoCodeListener listener = new PromoCodeDialog.PromoCodeListener() {
            @Override
            public void onCodeSubmitted(String code) {
                InvoiceFetcher fetcher = new InvoiceFetcher();
                fetcher.fetch(invoice.type, host.getBundleId(), host.getEditOptions(), code, new InvoiceFetcher.InvoiceListener() {
                    @Override
                    public void onInvoiceLoaded(Invoice newInvoice) {
                        invoice = newInvoice;
                        updateBanners();
                        updateTotals();
                        // A non-empty redeem coupon message is taken as rejection of the code.
                        boolean codeFailed = invoice.hasRedeemCouponMessage();

                        EventBus.EventBuilder trackPromo = EventBus.begin(AnalyticsEvent.promoCode);
                        trackPromo.put("user_id", UserManager.getInstance().getCurrentUser().userId);
                        trackPromo.put("code", code);
                        trackPromo.put("result", codeFailed ? "failed" : "accepted");
                        trackPromo.send();

                        if (codeFailed) {
                            // A rejected code is not cached, so later reloads still send the last
                            // accepted code, or no code at all.
                            AlertWindow.showMessage(invoice.redeemCouponMessage);
                        } else {
                            // Cache this code for the next invoice query.
                            InvoiceWindow.this.promoCode = code;
                            ToastHelper.showToastRes(R.string.promo_code_accepted);
                        }
                    }
                });
            }
        };

        promoCodeDialog.show(listener);
    }

    /**
     * Only users with an active subscription reach the editor picker, which reports back through
     * onEditorSelected; other users get the membership prompt.
     */
    private void chooseEditor() {
        UserAccount user = UserManager.getInstance().getCurrentUser();
        if (user.hasActiveSubscription()) {
            EditorSelectWindow editorSelectWindow = new EditorSelectWindow(editorList, this);
            WindowManager.get().presentWindow(editorSelectWindow);
        } else {
            promptMembership();
        }
    }

    @Override
    public void onEditorSelected(Editor editor) {
        selectedEditor = editor;

        String defaultName = StringUtil.getResourceString(R.string.no_editor_selected_name);
        String select = "Selected Editor: ";
        String name = (editor == null || editor.name == null) ? defaultName : editor.name;
        UITextView editorName = (UITextView) findView(R.id.selectedEditorNameId);
        editorName.setText(select + name);
    }

    @Override
    public void onItemSelected(int itemId) {
        switch (itemId) {
            case R.id.placeOrderBtnId:
                // Passes whichever invoice the last reload produced, along with the selected
                // editor, which is null if none was chosen.
                host.placeOrder(invoice, selectedEditor);
                break;
            case R.id.editCustomRequestBtnId:
                editCustomRequest();
                break;
            case R.id.serviceGuaranteeBtnId:
                AlertWindow.showMessageById(R.string.order_guarantee_msg);
                break;
            case R.id.promoCodeBtnId:
                applyPromoCode();
                break;
            case R.id.selectedEditorEditBtnId:
                chooseEditor();
                break;
            case R.id.invoiceHelpBtnId:
                InvoiceHelpWindow invoiceHelpWindow = new InvoiceHelpWindow();
                WindowManager.get().pushWindow(invoiceHelpWindow);
                break;
            // All three membership ids open the membership module.
            case R.id.membershipInfoTextId:
            case R.id.membershipNextInvoice:
            case R.id.membership_banner_invoice:
                MembershipModule membershipModule = new MembershipModule();
                membershipModule.execute();
                break;
        }
    }

    @Override
    public void onShown() {
        BeltatraApp.get().mBroadcaster.removeListener(this);
        super.onShown();
    }

    @Override
    public void listenToMessage(int messageId, Object arg0, Object arg1) {
        switch (messageId) {
            case 10105:
                reloadInvoice();
                break;
        }
    }

    /**
     * Supplies what the window cannot get from the invoice: request inputs for reloads, the design
     * items and product name for the summary, the custom request, and the order placement itself.
     */
    public interface InvoiceHost {
        String getBundleId();
        void setCustomRequest(Request request);
        void placeOrder(Invoice invoice, Editor selectedEditor);
        ObjectList<?> getEditOptions();
        String getProductName();
        ObjectList<OrderItem> getDesignItems();
        Request getCustomRequest();
    }
}

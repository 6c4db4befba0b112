/*
 * Acts as the InvoiceWindow host for a revision order and carries it from payment to upload.
 * placeOrder takes a Braintree payment only when no free revisions remain and the invoice total is
 * positive, and stores the nonce as token. Both paths then load the original preview photo, send
 * the ReeditRequest, store the returned credits on the user, upload the attachments and present an
 * InvoicePaidWindow. Payment outcomes other than acceptance only track an analytics event. In both
 * the reedit list and the upload list, the comment has index 1 and the attachments start at 2.
 */
package com.beltatra.studio.project.reedit;

import com.beltatra.AnalyticsEvent;
import com.beltatra.editors.Editor;
import com.beltatra.order.detail.OrderDetail;
import com.beltatra.request.Request;
import com.beltatra.order.upload.AttachmentInfo;
import com.beltatra.order.upload.AttachmentUploader;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.image.PhotoCallback;
import com.beltatra.presto.image.PhotoLoader;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.LoadingWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.braintree.BraintreePayment;
import com.beltatra.studio.project.invoice.Invoice;
import com.beltatra.studio.project.invoice.InvoicePaidWindow;
import com.beltatra.studio.project.invoice.InvoiceWindow;
import com.beltatra.studio.project.pricing.OrderItem;
import com.beltatra.studio.user.UserManager;

import java.math.BigDecimal;

public class RevisionPayment implements InvoiceWindow.InvoiceHost {

    private final OrderDetail api;
    /**
     * setCustomRequest can replace this, and every later step reads the current value.
     */
    private Request revision;
    /**
     * Braintree nonce, or null when no payment was taken; it is sent as payToken.
     */
    private String token;
    private Invoice order;

    public RevisionPayment(OrderDetail api, Request revision) {
        this.api = api;
        this.revision = revision;
    }

    @Override
    public String getProductName() {
        return null;
    }

    @Override
    public String getBundleId() {
        return null;
    }

    @Override
    public Request getCustomRequest() {
        return revision;
    }

    @Override
    public void setCustomRequest(Request request) {
        revision = request;
    }

    @Override
    public ObjectList<OrderItem> getDesignItems() {
        return null;
    }

    @Override
    public void placeOrder(Invoice invoice, Editor sender) {
        order = invoice;
        // Example: remainingReedit 0 and a total of 4.99 take the payment path, while
        // remainingReedit 1 or a zero total skips it.
        if (api.remainingReedit == 0 && invoice.totalAmount.compareTo(BigDecimal.ZERO) > 0) {
            // The amount charged is reeditPrice from the order details.
            BraintreePayment paymentProcessor = new BraintreePayment(api.reeditPrice);
            order.trackInvoice(AnalyticsEvent.paymentStarted);
            paymentProcessor.pay(new BraintreePayment.PaymentListener() {
                @Override
                public void onCanceled() {
                    order.trackInvoice(AnalyticsEvent.paymentCanceled);
                }

                @Override
                public void onAccepted(String nonce) {
                    // Must be stored before loadPhoto, because finishRevision reads token.
                    token = nonce;
                    order.trackInvoice(AnalyticsEvent.paymentAccepted);
                    loadPhoto(order);
                }

                @Override
                public void onDeclined() {
                    order.trackInvoice(AnalyticsEvent.paymentDeclined);
                }

                @Override
                public void onError() {
                    order.trackInvoice(AnalyticsEvent.paymentError);
                }
            });
        } else {
            // Cleared so a nonce from an earlier placeOrder is not sent with a free revision.
            token = null;
            loadPhoto(invoice);
        }
    }

    @Override
    public ObjectList<?> getEditOptions() {
        return buildCreditList(revision);
    }

    /**
     * Two entries: RE1 with count 1, and RE2 with the attachment count, which is 0 when there are
     * none.
     */
    static ObjectList<PropertyBag> buildCreditList(Request revision) {
        ObjectList<PropertyBag> creditList = new ObjectList<PropertyBag>();
        PropertyBag reference = new PropertyBag();
        reference.putString("code", "RE1");
        reference.putInt("count", 1);
        creditList.add(reference);
        PropertyBag attachment = new PropertyBag();
        attachment.putString("code", "RE2");
        attachment.putInt("count", revision.getAttachments().size());
        creditList.add(attachment);
        return creditList;
    }

    private void loadPhoto(final Invoice invoice) {
        order = invoice;
        LoadingWindow.show();
        PhotoLoader loader = PhotoLoader.getInstance();
        // The loaded photo goes into the reedit body and is later shown in InvoicePaidWindow.
        loader.loadUrl(api.originalPreviewUrl, 128, new PhotoCallback() {
            @Override
            public void onFailure() {
                LoadingWindow.hide();
                AlertWindow.showMessageById(R.string.err_unknown);
            }

            @Override
            public void onSuccess(Photo originalPhoto) {
                // The loading window closes once finishRevision has started the request, not when
                // the request completes.
                finishRevision(order, originalPhoto);
                LoadingWindow.hide();
            }
        });
    }

    private void finishRevision(final Invoice invoice, final Photo originalPhoto) {
        try {
            ObjectList<PropertyBag> changeList = buildReeditList(revision);
            ReeditRequest request = new ReeditRequest();
            // The attachment count is sent as refPhotoCount, and the ids come from the order
            // details.
            request.send(invoice, api.order.orderId, api.folderId, token, changeList, revision.getAttachments().size(), originalPhoto, new ReeditRequest.CreditCallback() {
                @Override
                public void onCredits(BigDecimal credits) {
                    // Attachments are uploaded only after the server accepts the revision and
                    // returns credits.
                    UserManager.getInstance().setCredits(credits);
                    uploadAttachments(revision, originalPhoto);
                }
            });
        } catch (Exception ex) {
            Log2.logException(ex);
            AlertWindow.showMessageById(R.string.err_unknown);
        }
    }

    private void uploadAttachments(Request revision, Photo originalPhoto) {
        String orderId = api.order.orderId;
        final Photo photo = originalPhoto;
        ObjectList<AttachmentInfo> attachments = buildAttachments(revision);
        AttachmentUploader uploader = new AttachmentUploader();
        uploader.uploadAttachments(orderId, attachments, new AttachmentUploader.UploadCallback() {
            @Override
            public void onFailure() {
                AlertWindow.showMessageById(R.string.err_attachment);
            }

            @Override
            public void onSuccess() {
                InvoicePaidWindow window = new InvoicePaidWindow(api.order.orderId, photo);
                WindowManager.get().presentWindow(window);
            }
        });
    }

    /**
     * Example: a message and three attachments give RE1 at index 1 with the message, then RE2 at
     * indexes 2, 3 and 4. Each RE2 comment is ref_photo_name filled with its own index.
     */
    private ObjectList<PropertyBag> buildReeditList(Request revision) {
        ObjectList<PropertyBag> creditList = new ObjectList<PropertyBag>();
        int attachmentCount = revision.getAttachments().size();
        int index = 1;
        PropertyBag refRevisionItem = new PropertyBag();
        refRevisionItem.putString("code", "RE1");
        refRevisionItem.putInt("index", index);
        refRevisionItem.putString("comment", revision.getMsg());
        creditList.add(refRevisionItem);
        index = 2;
        for (int i = 0; i < attachmentCount; i++) {
            PropertyBag attachmentItem = new PropertyBag();
            StringUtil.TextTemplate template = StringUtil.createTemplate(R.string.ref_photo_name);
            template.withKeys("{index}");
            template.replaceKeys(Integer.toString(index));
            String revisionName = template.getResult();
            attachmentItem.putString("code", "RE2");
            attachmentItem.putInt("index", index);
            attachmentItem.putString("comment", revisionName);
            creditList.add(attachmentItem);
            ++index;
        }
        return creditList;
    }

    private ObjectList<AttachmentInfo> buildAttachments(Request revision) {
        ObjectList<AttachmentInfo> attachmentList = new ObjectList<AttachmentInfo>();
        for (int i = 0; i < revision.getAttachments().size(); i++) {
            // i + 2 matches the RE2 indexes in buildReeditList, so attachment 0 gets index 2.
            AttachmentInfo info = new AttachmentInfo(i + 2, revision.getAttachments().get(i));
            attachmentList.add(info);
        }
        return attachmentList;
    }

}

/*
 * Acts as the invoice window's host and carries out a placed order. If the invoice total is above
 * zero, it first collects payment to get a nonce. It then uploads the foreground photo unless an
 * id is already held, and sends createorder. After that it uploads the reference-photo attachments
 * and finishes by updating the account, showing the paid window and clearing the stored project.
 * The fields token, photoId and editor carry state between these asynchronous steps. The remaining
 * host methods read straight from the project.
 */
package com.beltatra.studio.project.order;

import android.net.Uri;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.editors.Editor;
import com.beltatra.industry.Target;
import com.beltatra.request.Request;
import com.beltatra.order.upload.AttachmentInfo;
import com.beltatra.order.upload.AttachmentUploader;
import com.beltatra.app.photo.PhotoUploader;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.util.BadgeType;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.LoadingWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.marketing.OffersFetcher;
import com.beltatra.studio.project.ProjectData;
import com.beltatra.studio.project.ProjectStore;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.braintree.BraintreePayment;
import com.beltatra.studio.project.invoice.Invoice;
import com.beltatra.studio.project.invoice.InvoicePaidWindow;
import com.beltatra.studio.project.invoice.InvoiceWindow;
import com.beltatra.studio.project.pricing.ChargeType;
import com.beltatra.studio.project.pricing.OrderItem;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.math.BigDecimal;

class OrderSubmitter implements InvoiceWindow.InvoiceHost {
  /**
   * Built once from the invoice passed to the constructor, while placeOrder decides whether to pay
   * from the invoice it is given.
   */
  private final BraintreePayment paymentProcessor;
  /**
   * Zero means no photo has been uploaded yet. After a successful upload the id stays set, so a
   * later placeOrder on this instance skips the upload.
   */
  private int photoId;
  /**
   * Holds the payment nonce, or null for a free order. It is set before uploadPhotoThenSubmit
   * runs, so submitOrder always sends the value from the latest attempt.
   */
  private String token;
  private Editor editor;
  private final ProjectData project;
  private Photo thumbnail;

  OrderSubmitter(ProjectData project, Invoice invoice, Photo thumbnail) {
    this.project = project;
    this.paymentProcessor = new BraintreePayment(invoice.totalAmount);
    this.thumbnail = thumbnail;
  }

  /**
   * Produces one map per item in list order. The item label is sent as "comment", and the parent
   * code and name as "lookbook" and "hashtag".
   */
  private ObjectList<PropertyBag> toParamMaps(ObjectList<OrderItem> items) {
    ObjectList<PropertyBag> maps = new ObjectList<>();
    for (OrderItem item : items) {
      PropertyBag map = new PropertyBag();
      map.putString("code", item.code);
      map.putString("comment", item.label);
      map.putString("lookbook", item.parentCode);
      map.putString("hashtag", item.parentName);
      map.putInt("index", item.index);
      maps.add(map);
    }
    return maps;
  }

  /**
   * Wraps the single target in a one-element "targets" list beside its industry and platform ids.
   * A null target returns null, which OrderRequest leaves out of the body.
   */
  private PropertyBag toTargetsMap(Target target) {
    if (target != null) {
      PropertyBag targetBag = new PropertyBag();
      targetBag.putInt("width", target.width);
      targetBag.putInt("height", target.height);
      targetBag.putString("ratio", target.ratio);

      ObjectList<PropertyBag> targets = new ObjectList<>();
      targets.add(targetBag);

      PropertyBag bag = new PropertyBag();
      bag.putString("industryId", target.platform.industry.id);
      bag.putString("platformId", target.platform.id);
      bag.putObject("targets", targets);
      return bag;
    }
    else {
      return null;
    }
  }

  /**
   * Runs after the attachment upload, whether it succeeded or failed. It replaces the local credit
   * balance with the server's value, badges the home window's "order" entry with "1", and
   * refetches offers. The project store is cleared only after the paid window has been presented.
   */
  private void onOrderSuccess(OrderResult order, Photo thumbnail) {
    // Update user account
    UserAccount user = UserManager.getInstance().getCurrentUser();
    user.hasOrders = true;
    UserManager.getInstance().setCredits(order.availableCredits);

    BeltatraApp.get().mHomeWindow.addMessage("order", BadgeType.NORMAL, "1");

    OffersFetcher offersFetcher = new OffersFetcher();
    offersFetcher.fetchOffers(null);

    // Open order submitted dialog
    InvoicePaidWindow paidWindow = new InvoicePaidWindow(order.orderId, thumbnail);
    WindowManager.get().presentWindowAsForm(paidWindow, false);

    // Clear project
    ProjectStore.clear();
  }

  /**
   * The order already exists on the server when this runs, so an attachment failure still
   * completes the order locally. In that case the err_attachment alert is shown after the paid
   * window.
   */
  private void uploadAttachmentsThenFinish(final OrderResult result, final Photo thumbnail, final ObjectList<OrderItem> items) {
    ObjectList<AttachmentInfo> attachments = toAttachments(items);
    AttachmentUploader.UploadCallback callback = new AttachmentUploader.UploadCallback() {
      @Override
      public void onFailure() {
        onOrderSuccess(result, thumbnail);
        AlertWindow.showMessageById(R.string.err_attachment);
      }

      @Override
      public void onSuccess() {
        onOrderSuccess(result, thumbnail);
      }
    };

    AttachmentUploader attachUploader = new AttachmentUploader();
    attachUploader.uploadAttachments(result.orderId, attachments, callback);
  }

  /**
   * Only items whose code equals the ref-photo code carry a photo to upload. Each keeps its item
   * index next to the photo path.
   */
  private ObjectList<AttachmentInfo> toAttachments(ObjectList<OrderItem> items) {
    ObjectList<AttachmentInfo> attachments = new ObjectList<>();
    for (OrderItem item : items) {
      if (OrderItem.refPhotoCode().equals(item.code)) {
        attachments.add(new AttachmentInfo(item.index, item.photoPath));
      }
    }
    return attachments;
  }

  /**
   * Fills the {err} key of the invoice_submit_err template with the error text. For example,
   * "timeout" is substituted where {err} appears.
   */
  private void showSubmitError(String error) {
    StringUtil.TextTemplate errorMessage = StringUtil.createTemplate(R.string.invoice_submit_err);
    errorMessage.withKeys("{err}");
    errorMessage.replaceKeys(error);
    AlertWindow.showMessage(errorMessage.getResult());
  }

  /**
   * The reference count adds the custom request's attachments, counted only when it has a message,
   * plus one for a local background. For example, a message with 2 attachments and a local
   * background gives 3.
   */
  private void submitOrder(final Invoice invoice) {
    Log2.logInfo("Submitting order.");
    try {
      Request message = project.getCustomRequest();

      int attachmentCount = 0;
      if (message.hasMsg()) {
        attachmentCount = message.getAttachments().size();
      }

      BackgroundItem background = project.getBackground();
      if (background != null && background.isLocal()) {
        attachmentCount++;
      }

      // The same list is captured for the success callback, so the attachments uploaded later come
      // from the items sent in this request.
      final ObjectList<OrderItem> items = OrderItem.buildBackgroundItems(project);
      // The chosen editor's email is passed as selectedDesigner while the designer argument is
      // null. The body's "designer" value is therefore null unless an editor was chosen.
      String designer = editor != null ? editor.email : null;
      OrderRequest request = new OrderRequest();
      request.send(invoice, token, toParamMaps(items), toTargetsMap(project.getBusinessTarget()), thumbnail, photoId, attachmentCount, null, designer, new OrderRequest.OrderCallback() {
        @Override
        public void onSuccess(final OrderResult orderResult, final Photo thumbnail) {
          uploadAttachmentsThenFinish(orderResult, thumbnail, items);
        }

        @Override
        public void onError(String error) {
          showSubmitError(error);
        }
      });
    }
    catch (Exception e) {
      Log2.logException(e);
      showSubmitError(e.getMessage());
    }
  }

  /**
   * When photoId is zero, the foreground photo is uploaded behind a loading window and the order
   * is submitted from the upload's success callback. An upload failure only hides the loading
   * window. An exception raised while starting the upload shows err_missing_photo instead.
   */
  private void uploadPhotoThenSubmit(final Invoice invoice) {
    if (photoId == 0) {
      Log2.logInfo("Uploading user photo.");
      try {
        Uri uri = this.project.getForeground().getUri();
        LoadingWindow.showWithLayout(R.layout.loading_white_window);
        LoadingWindow.setLoadingTitle(StringUtil.getResourceString(R.string.submitting_order_title));
        LoadingWindow.setLoadingText(StringUtil.getResourceString(R.string.processing_image));
        PhotoUploader photoUpload = new PhotoUploader();
        photoUpload.uploadPhoto(uri, 0, new PhotoUploader.PhotoUploadListener() {
          @Override
          public void onFailure() {
            LoadingWindow.hide();
          }

          @Override
          public void onSuccess(int photoId, int ownerUserId) {
            Log2.logInfo("User photo uploaded successfully.");
            // Stored on the outer instance so another placeOrder reuses this id.
            OrderSubmitter.this.photoId = photoId;
            submitOrder(invoice);
            // Hidden only after submitOrder returns.
            LoadingWindow.hide();
          }
        });
      }
      catch (Exception ex) {
        Log2.logInfoWithCause("User photo upload failed (missing photo likely).", ex);
        AlertWindow.showMessageById(R.string.err_missing_photo);
      }
    }
    else {
      // This path shows no loading window before submitting.
      Log2.logInfo("User photo already uploaded.");
      submitOrder(invoice);
    }
  }

  @Override
  public String getBundleId() {
    // Returns the same charge type code CheckoutFlow used to fetch the invoice.
    ChargeType chargeType = ChargeType.resolve(project);
    return chargeType.code;
  }

  @Override
  public void setCustomRequest(Request message) {
    this.project.setCustomRequest(message);
  }

  @Override
  public void placeOrder(Invoice invoice, Editor editor) {
    this.editor = editor;

    // Collect payment if anything is due, then submit the order
    if (invoice.totalAmount.compareTo(BigDecimal.ZERO) > 0) {
      invoice.trackInvoice(AnalyticsEvent.paymentStarted);

      this.paymentProcessor.pay(new BraintreePayment.PaymentListener() {
        @Override
        public void onCanceled() {
          invoice.trackInvoice(AnalyticsEvent.paymentCanceled);
        }

        @Override
        public void onAccepted(String nonce) {
          // The nonce becomes the token sent with createorder.
          token = nonce;
          invoice.trackInvoice(AnalyticsEvent.paymentAccepted);
          uploadPhotoThenSubmit(invoice);
        }

        @Override
        public void onDeclined() {
          invoice.trackInvoice(AnalyticsEvent.paymentDeclined);
        }

        @Override
        public void onError() {
          invoice.trackInvoice(AnalyticsEvent.paymentError);
        }
      });
    }
    else {
      // Clears any nonce left over from an earlier paid attempt on this instance.
      token = null;
      uploadPhotoThenSubmit(invoice);
    }
  }

  @Override
  public ObjectList<?> getEditOptions() {
    return OrderItem.buildItems(project);
  }

  @Override
  public String getProductName() {
    return project.getName();
  }

  @Override
  public ObjectList<OrderItem> getDesignItems() {
    return OrderItem.buildItems(project);
  }

  @Override
  public Request getCustomRequest() {
    return project.getCustomRequest();
  }
}

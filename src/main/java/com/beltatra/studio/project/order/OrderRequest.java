/*
 * Sends one createorder POST and reports its outcome through OrderCallback. The request carries
 * the invoice id, payment token, edit items, optional business targets and a JPEG thumbnail. send
 * stores the invoice, callback and thumbnail in fields and posts with this object as the response
 * callback, so onResponse depends on state set by send. Use a new instance for each order. The
 * order counts as successful only when the HTTP response succeeds and the parsed JSON map has no
 * "error" entry. On success the order is tracked before the callback receives an OrderResult and
 * the thumbnail.
 */
package com.beltatra.studio.project.order;

import android.util.Base64;

import com.beltatra.AnalyticsEvent;
import com.beltatra.api.ApiHelper;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.LoadingWindow;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.invoice.Invoice;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.io.IOException;

/**
 * Serves a single createorder call. The fields keep the invoice, callback and thumbnail so
 * onResponse can use them.
 */
class OrderRequest implements ResponseCallback {
  private Invoice invoice;
  private OrderCallback callback;
  private Photo thumbnail;

  /**
   * The designer argument is always written first, and selectedDesigner replaces it only when
   * non-null. The editRequest and targets values are copied into the body as given.
   */
  void send(Invoice invoice, String token, final ObjectList<PropertyBag> editRequest, PropertyBag targets, Photo thumbnail, int photoId, int referenceCount, String designer, String selectedDesigner, final OrderCallback callback) throws IOException {
    this.invoice = invoice;

    this.thumbnail = thumbnail;
    this.callback = callback;

    // Create JSON body
    UserAccount user = UserManager.getInstance().getCurrentUser();
    PropertyBag body = new PropertyBag();
    // The account holds the id as a string. Integer.parseInt throws NumberFormatException for a
    // non-numeric id before anything is sent.
    body.putInt("userId", Integer.parseInt(user.userId));
    body.putInt("invoiceId", invoice.invoiceId);
    body.putString("token", token);
    body.putString("designer", designer);
    body.putInt("photoId", photoId);
    body.putInt("flowType", 2);
    body.putInt("referenceCount", referenceCount);
    body.putObject("editRequest", editRequest);

    // With no target the businessParams key is left out of the body entirely.
    if (targets != null) {
      body.putBag("businessParams", targets);
    }

    // The thumbnail is encoded as a JPEG at quality 50 and embedded as Base64. Base64.DEFAULT
    // inserts line breaks, which JSON escaping keeps in the string.
    ByteData photoBytes = thumbnail.toJpeg(50);
    String photoData = Base64.encodeToString(photoBytes.bytes, 0, photoBytes.length, Base64.DEFAULT);
    body.putString("photo", photoData);
    // A selected designer overrides the one set above
    if (selectedDesigner != null) {
      body.putString("designer", selectedDesigner);
    }

    String json = Json.toJson(body);
    String url = ApiHelper.apiUrl("createorder");
    PropertyBag headers = ApiHelper.buildHeaders(json);
    // The response is delivered to onResponse on this same instance.
    HttpRequests.post(url, "application/json", json, "application/json", headers, false, this);
    LoadingWindow.setLoadingText(StringUtil.getResourceString(R.string.just_a_moment));
  }

  @Override
  public void onResponse(HttpResponse response, boolean silent) {
    String errorMessage = null;
    // There are three failure paths: a non-success response, an exception while parsing or
    // handling, and an "error" entry. Each one logs the message and calls onError exactly once.
    if (response.isSuccess()) {
      try {
        PropertyBag map = response.parseJsonMap();
        String error = map.getString("error");
        // An "error" entry marks failure even when the HTTP status succeeded.
        if (error == null) {
          OrderResult result = new OrderResult(map);
          // The order is tracked before the callback runs, so tracking happens even if the
          // callback fails.
          invoice.trackOrder(AnalyticsEvent.newOrder, result.orderId);
          callback.onSuccess(result, thumbnail);
          return;
        }
        else {
          errorMessage = ApiHelper.unexpectedErrorMessage(error);
          Log2.logError(errorMessage);
          callback.onError(errorMessage);
          return;
        }
      }
      catch (Exception e) {
        // Any exception in the try block lands here, including one thrown by trackOrder or by the
        // success callback, and is then reported through onError.
        errorMessage = ApiHelper.exceptionMessage(e);
      }
    }
    else {
      errorMessage = ApiHelper.responseErrorMessage(response);
    }

    Log2.logError(errorMessage);
    callback.onError(errorMessage);
  }

  public interface OrderCallback {
    void onSuccess(OrderResult response, Photo thumbnail);
    void onError(String msg);
  }
}

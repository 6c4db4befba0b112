/*
 * Starts a purchase for one project and opens its order form. promptPurchase waits for UserManager
 * to report a signed-in user, then loads the editor choices. It opens the form whether that load
 * succeeds or fails, passing null choices on failure. openOrderForm fetches an ORDER invoice
 * priced for the project's charge type and items. Once the invoice loads, it presents an
 * InvoiceWindow with a new OrderSubmitter as the host that later places the order.
 */
package com.beltatra.studio.project.order;

import com.beltatra.editors.EditorChoices;
import com.beltatra.editors.EditorRequest;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.ProjectData;
import com.beltatra.studio.project.invoice.Invoice;
import com.beltatra.studio.project.invoice.InvoiceFetcher;
import com.beltatra.studio.project.invoice.InvoiceType;
import com.beltatra.studio.project.invoice.InvoiceWindow;
import com.beltatra.studio.project.pricing.ChargeType;
import com.beltatra.studio.project.pricing.OrderItem;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

public class CheckoutFlow {
  private Photo thumbnail;
  private ProjectData project;

  public CheckoutFlow(ProjectData project, Photo thumbnail) {
    this.project = project;
    this.thumbnail = thumbnail;
  }

  /**
   * choices may be null when the editor list failed to load, and the invoice window is still shown
   * with them. The invoice's total is fixed into the submitter's payment processor when it is
   * built here.
   */
  private void openOrderForm(final EditorChoices choices) {
    final ChargeType chargeType = ChargeType.resolve(project);
    ObjectList<OrderItem> items = OrderItem.buildItems(project);
    InvoiceFetcher fetcher = new InvoiceFetcher();
    fetcher.fetch(InvoiceType.ORDER, chargeType.code, items, null, new InvoiceFetcher.InvoiceListener() {
      @Override
      public void onInvoiceLoaded(Invoice invoice) {
        OrderSubmitter submitter = new OrderSubmitter(project, invoice, thumbnail);
        InvoiceWindow window = new InvoiceWindow(invoice, true, submitter, choices, thumbnail);
        WindowManager.get().presentWindowAsForm(window, false);
      }
    });
  }

  /**
   * Nothing is fetched or shown until requireUser calls back with a user, so the whole flow runs
   * inside that callback.
   */
  public void promptPurchase() {
    UserManager.getInstance().requireUser(R.string.signup_prompt_purchase, new UserManager.UserCallback() {
      @Override
      public void onUserReady(UserAccount user) {
        EditorRequest request = new EditorRequest();
        request.load(new EditorRequest.EditorsLoadCallback() {
          @Override
          public void onFailure() {
            // A failed editor load does not stop checkout.
            openOrderForm(null);
          }

          @Override
          public void onSuccess(EditorChoices choices) {
            openOrderForm(choices);
          }
        });
      }
    });
  }
}

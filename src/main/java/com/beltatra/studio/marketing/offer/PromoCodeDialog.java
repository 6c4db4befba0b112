/*
 * Asks the user for a promo code in an alert with a custom input view, then validates it and hands
 * it to a listener. show must run first because it sets the listener and inflates the view that
 * the button callback reads. An invalid code produces an error message, and if the invoice already
 * has a promo message the user is asked to confirm before the code is submitted.
 */
package com.beltatra.studio.marketing.offer;

import android.view.View;
import android.widget.EditText;

import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.invoice.Invoice;

public class PromoCodeDialog {

    public interface PromoCodeListener {
        void onCodeSubmitted(String code);
    }

    private View view;
    private final Invoice owner;
    private String code;
    private PromoCodeListener listener;

    public PromoCodeDialog(Invoice invoice) {
        owner = invoice;
    }

    private void validateAndApply() {
        // Codes are trimmed before this check, so " ab1 " is tested as "ab1".
        if (!OfferInfo.isValidCode(code)) {
            AlertWindow.showMessageById(R.string.promo_code_invalid_err);
        } else {
            // An invoice that already carries a promo message prompts a confirmation about
            // combining offers before the code is sent on.
            if (owner.hasPromoMessage()) {
                AlertWindow.Builder builder = new AlertWindow.Builder();
                builder.setMessageRes(R.string.promo_code_combine_err);
                builder.addButtonRes(R.string.button_cancel, 0);
                builder.addButtonRes(R.string.button_yes, 10606);
                builder.show(new AlertWindow.AlertCallback() {
                    @Override
                    public void onButtonClick(AlertWindow alert, int btnId) {
                        listener.onCodeSubmitted(code);
                    }
                });
            } else {
                listener.onCodeSubmitted(code);
            }
        }
    }

    public void show(PromoCodeListener l) {
        listener = l;
        view = ViewUtils.inflateLayout(R.layout.promotion_code, null);

        AlertWindow.Builder builder = new AlertWindow.Builder();
        builder.setTitleRes(R.string.promo_code_title);
        builder.setCustomView(view);
        builder.addButtonRes(R.string.button_cancel, 0);
        builder.addButtonRes(R.string.button_apply, 10605);
        builder.show(new AlertWindow.AlertCallback() {
            @Override
            public void onButtonClick(AlertWindow alert, int btnId) {
                EditText promoCodeEditText = view.findViewById(R.id.promoCodeEditTextId);
                // The code is read and trimmed when a button is clicked, not as the user types.
                code = promoCodeEditText.getText().toString().trim();
                validateAndApply();
            }
        });
    }
}

/*
 * Edits the account's signature text, its on/off switch and the logo switch, and saves them when
 * the user presses back. The constructor fills the controls from the current account and shows
 * "Sample Studio" when the stored signature fails hasNoAccents. saveSignature checks the text and
 * updates the enabled flag locally at once. It sends a SignatureRequest only when the text changed
 * while enabled or the logo choice changed. The account's signature and useLogo change, and the
 * window closes, only after the server confirms.
 */
package com.beltatra.app.signature;

import android.widget.EditText;
import android.widget.ToggleButton;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

public class SignatureSettingsWindow extends BaseWindow
{
    private final EditText signatureText;
    private final ToggleButton addSignatureSwitch;
    private final ToggleButton addLogoSwitch;

    public SignatureSettingsWindow()
    {
        super(R.layout.order_settings_window, AnalyticsEvent.orderSettingsWindow);

        final UserAccount account = UserManager.getInstance().getCurrentUser();

        addSignatureSwitch = findView(R.id.addSignatureSwitchId);
        addSignatureSwitch.setChecked(account.isSignatureEnabled());

        signatureText = findView(R.id.signatureTextId);
        String sig = UserAccount.hasNoAccents(account.signature) ? account.signature : "Sample Studio";
        signatureText.setText(sig);

        addLogoSwitch = findView(R.id.addLogoSwitchId);
        addLogoSwitch.setChecked(account.useLogo);
    }

    private void saveSignature()
    {
        final UserAccount account = UserManager.getInstance().getCurrentUser();

        String signature = signatureText.getText().toString().trim();
        final boolean enabled = addSignatureSwitch.isChecked();
        final boolean valid = UserAccount.hasNoAccents(signature);
        final boolean useLogo = addLogoSwitch.isChecked();

        // Text that fails the check blocks saving only while the signature is enabled; with it
        // disabled, the text is replaced by "Sample Studio" and saving goes on.
        if (!valid)
        {
            if (enabled)
            {
                AlertWindow.showMessageById(R.string.download_invalid_sig);
                return;
            }
            signature = "Sample Studio";
        }

        // The enabled flag is saved locally right away and is never sent to the server, so it
        // holds even if the request below fails.
        if (account.isSignatureEnabled() != enabled)
        {
            account.setSignatureEnabled(enabled);
        }

        // Example: switch off, text unchanged, logo toggled gives submit false and sendLogo true,
        // so a request still goes out carrying the current text.
        final boolean submit = enabled && !signature.equals(account.signature);
        final boolean sendLogo = (useLogo != account.useLogo);

        if (submit || sendLogo)
        {
            // A final copy is needed for the anonymous callback, because signature may be
            // reassigned above.
            final String newSignature = signature;
            final SignatureRequest request = new SignatureRequest();
            request.send(account.userId, signature, useLogo, new SignatureRequest.SignatureCallback()
            {
                @Override
                public void onSuccess()
                {
                    account.signature = newSignature;
                    account.useLogo = useLogo;
                    // On failure SignatureRequest never calls back, so the window stays open with
                    // the user's edits.
                    dismiss();
                }
            });
        }
        else
        {
            dismiss();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        saveSignature();
        // Returning true consumes the back press and leaves closing to saveSignature.
        return true;
    }
}

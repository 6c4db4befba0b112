/*
 * A window that collects an e-mail, validates it and starts a forgot-password request. When the
 * server confirms, it shows a confirmation alert with the address filled in and pushes a
 * RestorePasswordWindow for that address. Tapping OK on the alert closes this window. The submit
 * and cancel buttons are dispatched through onItemSelected.
 */
package com.beltatra.auth;

import android.widget.EditText;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.util.StringUtil.TextTemplate;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;

class ForgotPasswordWindow extends BaseWindow implements ForgotPasswordRequest.ForgotPasswordListener
{
    /**
     * Saved, trimmed, by submit so that the later callback can put it into the message and pass it
     * to the restore window.
     */
    private String email;

    ForgotPasswordWindow()
    {
        super(R.layout.password_forgotwindow,
                AnalyticsEvent.forgotPasswordWindow);
    }

    private void submit()
    {
        EditText et = (EditText)findView(
                R.id.passwordforgotwindow_email);

        email = et.getText().toString().trim();

        // check params
        if (StringUtil.isValidEmail(email))
        {
            ForgotPasswordRequest request = new ForgotPasswordRequest(this);
            // Shows the loading window while it runs.
            request.sendRequest(email, false);
        }
        else
        {
            // For an invalid address nothing is sent and only an alert is shown.
            AlertWindow.showMessageById(R.string.err_bademail);
        }
    }

    @Override
    public void onForgotPasswordSent()
    {
        // The template's {email} key is replaced by the saved address to build the confirmation
        // text.
        TextTemplate t = StringUtil.createTemplate(R.string.pswd_restore_sent);
        t.withKeys("{email}");
        t.replaceKeys(email);
        String message = t.getResult();

        AlertWindow.Builder builder = new AlertWindow.Builder();
        builder.setTitleRes(R.string.pswd_restore_sent_title);
        builder.setMessage(message);
        builder.addButtonRes(R.string.button_ok, 10150);
        builder.show(new AlertWindow.AlertCallback()
        {
            @Override
            public void onButtonClick(AlertWindow window, int buttonId)
            {
                dismiss();
            }
        });

        // The restore window is pushed right away, whichever alert button is pressed later;
        // dismiss removes only this window.
        WindowManager.get().pushWindow(new RestorePasswordWindow(email));
    }

    @Override
    public void onItemSelected(int id)
    {
        switch (id)
        {
            case R.id.passwordforgotwindow_submitbtn:
                submit();
                break;

            case R.id.passwordforgotwindow_cancelbtn:
                dismiss();
                break;
        }
    }
}

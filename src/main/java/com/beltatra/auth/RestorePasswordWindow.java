/*
 * A window where the user enters the temporary password and a new password for the address passed
 * in. submit checks the input and starts a RestorePasswordRequest with this window as the
 * listener. onRestoreResult shows either the success text or the error, then closes the window.
 */
package com.beltatra.auth;

import android.widget.EditText;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserAccount;

public class RestorePasswordWindow extends BaseWindow implements RestorePasswordRequest.RestorePasswordListener
{
    private final String email;

    RestorePasswordWindow(String email)
    {
        super(R.layout.password_restorewindow,
                AnalyticsEvent.restorePasswordWindow);

        this.email = email;
    }

    private void submit()
    {
        EditText et1 = (EditText)findView(
                R.id.passwordrestorewindow_temppswd);
        EditText et2 = (EditText)findView(
                R.id.passwordrestorewindow_newpswd);

        String temp = et1.getText().toString().trim();
        String newPswd = et2.getText().toString().trim();

        // check params
        if (!temp.isEmpty() && UserAccount.isCanonical(newPswd))
        {
            RestorePasswordRequest request = new RestorePasswordRequest(this);
            request.sendRequest(email, temp, newPswd, false);
        }
        else
        {
            AlertWindow.showMessageById(R.string.pswd_restore_err);
        }
    }

    @Override
    public void onRestoreResult(String error)
    {
        // Only null means success; any other string, including one from the server, is shown
        // unchanged.
        if (error == null)
        {
            error = StringUtil.getResourceString(R.string.pswd_restore_success);
        }

        AlertWindow.showMessage(error);

        // The window closes after every result, including an error.
        dismiss();
    }

    @Override
    public void onItemSelected(int id)
    {
        switch (id)
        {
            case R.id.passwordrestorewindow_submitbtn:
                submit();
                break;

            case R.id.passwordrestorewindow_cancelbtn:
                dismiss();
                break;
        }
    }
}

/*
 * A two-sided flip window for signing in on one face and signing up on the other, with Facebook
 * buttons on both. The constructor hides the name fields and, if asked, the close buttons. It also
 * sets the Facebook read permissions, starts listening for broadcasts and records an analytics
 * event. Button clicks go through onItemSelected to form checks that start SignInRequest or
 * SignUpRequest, to the flip between faces, or to the forgot-password window. Broadcast 10100
 * closes the window.
 */
package com.beltatra.auth;

import android.view.View;
import android.widget.EditText;

import com.facebook.login.widget.LoginButton;
import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.FlipWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserAccount;

import java.util.Arrays;
import java.util.List;

public class SignUpWindow extends FlipWindow implements MessageListener
{
    /**
     * Returned from onBackPressed; it is true when the close buttons are hidden.
     */
    private boolean closeHidden;

    public SignUpWindow(String prompt, boolean hideCloseBtn)
    {
        super(R.layout.signup_flipwindow);

        closeHidden = hideCloseBtn;

        // hide the close buttons on both sides if requested
        if (hideCloseBtn)
        {
            // Both faces have a view with the same close id, so each face is searched separately.
            frontView.findViewById(R.id.closeBtnId).setVisibility(View.INVISIBLE);
            backView.findViewById(R.id.closeBtnId).setVisibility(View.INVISIBLE);
        }

        UITextView tv = (UITextView)findView(R.id.signupPromptId);
        tv.setText(prompt);

        // the first and last name input fields are not used here
        View v = frontView.findViewById(R.id.signupFirstNameId);
        v.setVisibility(View.GONE);

        v = frontView.findViewById(R.id.signupLastNameId);
        v.setVisibility(View.GONE);

        // listen for broadcast messages
        BeltatraApp app = BeltatraApp.get();
        app.mBroadcaster.addListener(this);

        // request profile and e-mail read permissions
        List<String> permissions = Arrays.asList("public_profile", "email");

        LoginButton fbButton = (LoginButton)findView(R.id.facebookSignupBtnId);
        fbButton.setReadPermissions(permissions);

        fbButton = (LoginButton)findView(R.id.facebookSigninBtnId);
        fbButton.setReadPermissions(permissions);

        // track the analytics event
        EventBus.getInstance().dispatch(AnalyticsEvent.signupInWindow);
    }

    private void submitSignIn()
    {
        EditText field = (EditText)findView(
                R.id.signinwindow_email);

        String email = field.getText().toString().trim();

        field = (EditText)findView(
                R.id.signinwindow_pswd);

        // The password is trimmed, so leading and trailing spaces are never part of it.
        String password = field.getText().toString().trim();

        // check params
        if (!StringUtil.isValidEmail(email) || !UserAccount.isCanonical(password))
        {
            // A bad e-mail or a password that fails isCanonical gives one combined message, and
            // nothing is sent.
            AlertWindow.showMessageById(R.string.err_missing_user_info);
            return;
        }

        SignInRequest request =
                new SignInRequest();

        // With no listener, SignInRequest shows its own errors in an alert. The token and userId
        // are null because BELTATRA sends only the password.
        request.signIn(AnalyticsEvent.signedIn,
                AuthType.BELTATRA, email, password, null, null, null);
    }

    private void submitSignUp()
    {
        EditText field = (EditText)findView(
                R.id.signupEmailId);

        String email = field.getText().toString().trim();

        field = (EditText)findView(
                R.id.signupPswd1Id);

        String password1 = field.getText().toString().trim();

        field = (EditText)findView(
                R.id.signupPswd2Id);

        String password2 = field.getText().toString().trim();

        // check params
        int errorResId = 0;
        // The checks run in order, so a bad e-mail with mismatched passwords reports
        // err_missing_user_info, not pswd_mismatch.
        if (!StringUtil.isValidEmail(email) || !UserAccount.isCanonical(password1))
        {
            errorResId = R.string.err_missing_user_info;
        }
        else if (!password1.equals(password2))
        {
            errorResId = R.string.pswd_mismatch;
        }
        if (errorResId != 0)
        {
            AlertWindow.showMessageById(errorResId);
            return;
        }
        
        SignUpRequest signUp =
                new SignUpRequest();

        // Both names are null because this form hides the name fields.
        signUp.signUp(AuthType.BELTATRA, null, null, email, password1, null, null, false,
            new SignUpRequest.SignUpListener()
        {
            @Override
            public void onSignUpSuccess(String userId,
                    String email, String password)
            {
                SignInRequest signIn = new SignInRequest();
                // The email and password are the values SignUpRequest saved, so the password is
                // the trimmed password1 from this form.
                signIn.signIn(AnalyticsEvent.signedUp, AuthType.BELTATRA, email,
                        password, null, null, null);
            }
            
            @Override
            public void onSignUpError(String message, boolean trySignIn)
            {
                if (trySignIn)
                {
                    SignInRequest signIn = new SignInRequest();
                    // On trySignIn the same trimmed credentials are tried. If that fails too, the
                    // sign-up message is shown, not the sign-in error.
                    signIn.signIn(AnalyticsEvent.signedIn, AuthType.BELTATRA, email,
                            password1, null, null, new SignInRequest.SignInListener()
                    {
                        @Override
                        public void onSignedIn()
                        {
                        }

                        @Override
                        public void onSignInError(String error)
                        {
                            AlertWindow.showMessage(message);
                        }
                    });
                }
                else
                {
                    AlertWindow.showMessage(message);
                }
            }
        });
    }

    @Override
    public void onItemSelected(int id)
    {
        // super runs first, so FlipWindow's own handling of the id happens before the cases below.
        super.onItemSelected(id);

        switch (id)
        {
            case R.id.signinSigninBtnId:
                submitSignIn();
                break;

            // Each face has a button that switches to the other face.
            case R.id.signinSignupBtnId:
            case R.id.signupSigninBtnId:
                flip();
                break;
            
            case R.id.signupSubmitBtnId:
                submitSignUp();
                break;
                
            case R.id.signinForgotBtnId:
                WindowManager.get().pushWindow(new ForgotPasswordWindow());
                break;
        }
    }

    @Override
    public void onShown()
    {
        // The window manager calls this as it removes the window, which then stops listening.
        BeltatraApp app = BeltatraApp.get();
        // stop listening for broadcast messages
        app.mBroadcaster.removeListener(this);
    }

    @Override
    public boolean onBackPressed()
    {
        return closeHidden;
    }

    @Override
    public void listenToMessage(int id, Object obj1, Object obj2)
    {
        switch (id)
        {
            // Only broadcast id 10100 is handled; it lets other code close this window.
            case 10100:
                // close this window
                dismiss();
                break;
        }
    }
}

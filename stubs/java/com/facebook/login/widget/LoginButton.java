// Stand-in for the Facebook SDK: the login button. A click logs in through LoginManager with the
// button's read permissions.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A click always starts a login; the SDK's button shows a log-out option and logs out when a token
 * is already current.
 */
public class LoginButton extends Button
{
    private List<String> readPermissions = new ArrayList<String>();

    public LoginButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (getText().length() == 0)
        {
            setText("Continue with Facebook");
        }
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LoginManager.getInstance().logInWithReadPermissions(getActivity(), readPermissions);
            }
        });
    }

    public void setReadPermissions(List<String> permissions)
    {
        readPermissions = permissions;
    }

    private Activity getActivity()
    {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
        {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}

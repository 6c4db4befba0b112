// Stand-in for the Facebook SDK: the base of the dialogs (the share dialog here). show starts the
// dialog's activity for a result; the CallbackManager hands that result back to the registered
// callback: RESULT_OK is a success, RESULT_CANCELED a cancel, any other code an error.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT>
{
    private final Activity activity;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode)
    {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback)
    {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback()
        {
            @Override
            public boolean onActivityResult(int resultCode, Intent data)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    callback.onSuccess(createResult(data));
                }
                else if (resultCode == Activity.RESULT_CANCELED)
                {
                    callback.onCancel();
                }
                else
                {
                    callback.onError(new FacebookException(data == null ? null
                            : data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
                }
                return true;
            }
        });
    }

    public void show(CONTENT content)
    {
        activity.startActivityForResult(createIntent(activity, content), requestCode);
    }

    protected abstract Intent createIntent(Activity activity, CONTENT content);

    protected abstract RESULT createResult(Intent data);
}

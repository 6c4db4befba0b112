/*
 * Opens the profile window behind a sign-in gate. requireUser either runs the callback at once or
 * shows the sign-up form and runs it after login, so ProfileWindow is built only once a current
 * user exists.
 */
package com.beltatra.studio.user;

import androidx.annotation.Keep;

import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.presto.window.module.Module;
import com.beltatra.studio.biz.R;

@Keep
public class UserProfileModule implements Module
{
    /**
     * The params bag is not read.
     */
    public UserProfileModule(PropertyBag params)
    {
        // Nothing to do here
    }

    @Override
    public void execute()
    {
        UserManager manager = UserManager.getInstance();
        manager.requireUser(R.string.signup_prompt_profile, new UserManager.UserCallback() {
            @Override
            public void onUserReady(UserAccount user) {
                ProfileWindow profile = new ProfileWindow();
                WindowManager.get().presentWindowAsForm(profile, false);
            }
        });
    }
}

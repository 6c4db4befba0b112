/*
 * Module entry point for membership. It first makes sure a user is available. A user with an
 * active subscription sees its details; any other user gets the plans loaded from the server and a
 * tier selector.
 */
package com.beltatra.studio.membership;

import androidx.annotation.Keep;

import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.presto.window.module.Module;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

@Keep
public class MembershipModule implements Module {

    public MembershipModule () {
    }

    public MembershipModule (PropertyBag props) {
        // ignore
    }

    @Override
    public void execute () {
        UserManager users = UserManager.getInstance();
        // The membership sign-up prompt string goes to requireUser, and the rest of the flow runs
        // only inside onUserReady.
        users.requireUser(R.string.signup_prompt_membership, new UserManager.UserCallback() {
            @Override
            public void onUserReady (UserAccount user) {
                if (user.hasActiveSubscription()) {
                    MembershipWindow membershipDetails = new MembershipWindow(user);
                    WindowManager.get().presentWindowAsForm(membershipDetails, false);
                } else {
                    // The tiers window opens only if PlansLoader reports success. On a failure the
                    // loader reports the error and nothing opens.
                    new PlansLoader().load(new PlansLoader.PlansListener() {
                        @Override
                        public void onLoaded (MembershipTiers tiers) {
                            MembershipTiersWindow tierSelector = new MembershipTiersWindow(tiers);
                            WindowManager.get().presentWindowAsForm(tierSelector, false);
                        }
                    });
                }
            }
        });
    }
}

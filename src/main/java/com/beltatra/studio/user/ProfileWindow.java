/*
 * Builds the profile screen for the signed-in user from UserManager's current account and app-wide
 * state, filling the photo, name, email, credits and membership button when constructed. A tap on
 * sign-out opens a confirmation alert whose callback logs out through UserManager and closes this
 * window. The membership button starts a MembershipModule and then closes it.
 */
package com.beltatra.studio.user;

import android.view.View;
import android.widget.TextView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UITextButton;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.membership.MembershipModule;
import com.beltatra.studio.membership.Subscription;

class ProfileWindow extends BaseWindow {

    ProfileWindow() {
        super(R.layout.profile_window, AnalyticsEvent.profileWindow);

        UIImageView profileImage = findView(R.id.userImageId);

        // Show the last order's image if we have one, else use a default
        String recentImageUrl = BeltatraApp.get().mRecentOrderPhotoUrl;
        // A null or empty URL falls back to the bundled default drawable, so the image view always
        // gets content.
        if (recentImageUrl != null && !recentImageUrl.isEmpty()) {
            profileImage.loadUrl(recentImageUrl, 360);
        } else {
            profileImage.setImageResource(R.drawable.profile_default);
        }

        UserAccount user = UserManager.getInstance().getCurrentUser();

        String fullName = user.getFullName();
        String credits = StringUtil.formatCurrency(user.getCredits(), false);
        // The formatted amount replaces the "{credits}" key in the profile_credits resource text;
        // the name below goes through the same withKeys, replaceKeys, getResult sequence.
        StringUtil.TextTemplate creditsTemplate = StringUtil.createTemplate(R.string.profile_credits);
        creditsTemplate.withKeys("{credits}");
        creditsTemplate.replaceKeys(credits);
        credits = creditsTemplate.getResult();

        // getFullName returns null only when the first name is null, and in that case the name
        // line is blanked rather than filled from the template.
        if (fullName != null) {
            StringUtil.TextTemplate fullNameTemplate = StringUtil.createTemplate(R.string.profile_name);
            fullNameTemplate.withKeys("{name}");
            fullNameTemplate.replaceKeys(fullName);
            fullName = fullNameTemplate.getResult();
        } else {
            fullName = "";
        }

        final TextView nameText = findView(R.id.userNameId);
        nameText.setText(fullName);
        TextView emailText = findView(R.id.userEmailId);
        emailText.setText(user.email);
        TextView creditsText = findView(R.id.userCreditsId);
        creditsText.setText(credits);

        final Subscription subscription = user.subscription;
        // isActive decides both whether the membership section stays visible and what its button
        // says.
        final boolean isActive = subscription.membershipStatus.isLive();

        // The section is hidden only when membership is switched off app-wide and the user has no
        // live subscription, so an active subscriber still sees it.
        if (!(BeltatraApp.get().mMembershipEnabled || isActive)) {
            findView(R.id.membershipProfileId).setVisibility(View.GONE);
        }

        // Active members see their plan name; everyone else sees the join text.
        String membershipStr = isActive ?
                subscription.name : StringUtil.getResourceString(R.string.profile_membership_join);
        UITextButton viewMembershipBtn = findView(R.id.viewMembershipBtnId);
        viewMembershipBtn.setText(membershipStr);
    }

    @Override
    public void onItemSelected(int itemId) {
        if (itemId == R.id.signoutBtnId)
        {
            AlertWindow.Builder alertBuilder = new AlertWindow.Builder();
            alertBuilder.setTitleRes(R.string.signout_title);
            alertBuilder.setMessageRes(R.string.signout_prompt);
            alertBuilder.addButtonRes(R.string.button_cancel, 0);
            // The callback compares against the button id passed here; cancel is registered with 0
            // and does nothing.
            alertBuilder.addButtonRes(R.string.button_yes, 10102);

            alertBuilder.show(new AlertWindow.AlertCallback() {
                @Override
                public void onButtonClick(AlertWindow alert, int button) {
                    if (button == 10102) {
                        UserManager.getInstance().logout();
                        // Qualified with ProfileWindow.this so that after sign-out it is this
                        // window, not the alert, that closes.
                        ProfileWindow.this.dismiss();
                    }
                }
            });
        }
        else if (itemId == R.id.viewMembershipBtnId) {
            MembershipModule module = new MembershipModule();
            module.execute();
            // The profile closes once the membership flow has been started.
            dismiss();
        }
    }
}

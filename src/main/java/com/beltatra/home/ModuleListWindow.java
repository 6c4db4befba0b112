/*
 * Builds the side menu from a bundled JSON module list chosen by whether membership is enabled,
 * and shows the user's credits and a membership check mark. It registers for broadcasts, and later
 * messages update the credits or the mark.
 */
package com.beltatra.home;

import android.widget.TextView;

import com.beltatra.BeltatraApp;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.util.BadgeType;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.module.ModuleFactory;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.membership.Subscription;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.math.BigDecimal;

@SuppressWarnings("unchecked")
public class ModuleListWindow extends com.beltatra.presto.window.module.ModuleListWindow implements MessageListener {

    public ModuleListWindow() {
        super(R.layout.modulelist_window);

        // The asset picked here decides which modules appear; its modules list is built through
        // ModuleFactory.
        String file = BeltatraApp.get().mMembershipEnabled ? "HomeMenu.json" : "HomeMenuNoMembership.json";
        PropertyBag props = FileUtil.readAssetProperties(file);
        ObjectList modules = props.getList("modules");
        setModules(modules, new ModuleFactory());

        BeltatraApp.get().mBroadcaster.addListener(this);
        UserAccount user = UserManager.getInstance().getCurrentUser();
        // With no signed-in user, credits show as zero.
        setCredits((user != null) ? user.getCredits() : BigDecimal.ZERO);
        // The start's membership message came before this window, so the mark is set here too.
        if (user != null) {
            listenToMessage(10105, this, user.subscription);
        }
    }

    private void setCredits(BigDecimal credits) {
        TextView creditsView = (TextView) findView(R.id.modulelistwindow_credits);
        creditsView.setText(StringUtil.formatCurrency(credits, false));
    }

    @Override
    public void listenToMessage(int code, Object src, Object data) {
        if (code == 10104) {
            // credits changed
            setCredits((BigDecimal) data);
        } else if (code == 10101) {
            // signed out: no credits, no membership
            setCredits(BigDecimal.ZERO);
            setBadge("membership", BadgeType.NORMAL, null);
        } else if (code == 10105) {
            // membership changed
            Subscription sub = (Subscription) data;
            // A null badge text applies when the membership is not live.
            String badge = sub.membershipStatus.isLive() ? "\u2713" : null;
            setBadge("membership", BadgeType.NORMAL, badge);
        }
    }

}

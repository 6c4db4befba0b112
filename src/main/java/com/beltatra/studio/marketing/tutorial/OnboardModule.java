/*
 * Module entry point that opens the onboarding carousel window through the window manager. The
 * presentation mode defaults to a form, or is read from the module's property bag.
 */
package com.beltatra.studio.marketing.tutorial;

import androidx.annotation.Keep;

import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.window.PresentMode;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.presto.window.module.Module;
import com.beltatra.presto.window.module.ModuleFactory;

@Keep
public class OnboardModule implements Module {

    private final PresentMode mPresentation;

    public OnboardModule () {
        mPresentation = PresentMode.PRESENT_AS_FORM;
    }

    public OnboardModule (PropertyBag props) {
        mPresentation = ModuleFactory.getPresentation(props);
    }

    @Override
    public void execute () {
        execute(false);
    }

    /**
     * With isSignup true, the window ends on a get-started button and a sign-up prompt. The
     * no-argument execute passes false.
     */
    public void execute (boolean isSignup) {
        OnboardWindow win = new OnboardWindow(isSignup);
        WindowManager.get().showWindow(win, mPresentation);
    }
}

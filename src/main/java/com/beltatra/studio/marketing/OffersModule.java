/*
 * Builds an OffersWindow and presents it as a form when the module is executed. The constructor's
 * data is not used.
 */
package com.beltatra.studio.marketing;

import androidx.annotation.Keep;

import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.presto.window.module.Module;

@Keep
public class OffersModule implements Module {

    public OffersModule(PropertyBag data) { }

    @Override
    public void execute() {
        OffersWindow offers = new OffersWindow();
        WindowManager.get().presentWindowAsForm(offers, false);
    }
}

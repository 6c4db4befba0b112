/*
 * Turns a module parameter bag into a WebWindow. It reads the URL and display flags when executed
 * and shows the window with the presentation mode resolved at construction.
 */
package com.beltatra.studio.web;

import androidx.annotation.Keep;

import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.window.PresentMode;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.presto.window.module.Module;
import com.beltatra.presto.window.module.ModuleFactory;

@Keep
public class WebModule implements Module {

    private PresentMode mPresentation;
    private PropertyBag mDictionary;

    public WebModule(PropertyBag data) {
        mDictionary = data;
        // The presentation is resolved once, from the same bag that later supplies the page
        // options.
        mPresentation = ModuleFactory.getPresentation(mDictionary);
    }

    @Override
    public void execute() {
        // The src URL and the toolbar, showtitle and browserlinks flags map one to one onto the
        // WebWindow constructor arguments.
        String url = mDictionary.getString("src");
        boolean showToolbar = mDictionary.getBoolean("toolbar");
        boolean showTitle = mDictionary.getBoolean("showtitle");
        boolean browserLinks = mDictionary.getBoolean("browserlinks");
        WebWindow webWindow = new WebWindow(url, showToolbar, showTitle, browserLinks);
        WindowManager.get().showWindow(webWindow, mPresentation);
    }
}

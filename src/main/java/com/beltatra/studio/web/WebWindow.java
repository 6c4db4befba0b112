/*
 * Shows a URL in an embedded web view with optional back, forward and reload controls in the title
 * bar, acting as the web view's delegate to track loading and the page title. Loading starts in
 * the constructor, and page callbacks drive the activity spinner and button states. Link taps pass
 * through shouldOverrideUrl, which handles the app's own membership, refund and orders links
 * in-app and can send other links to an external browser. Attach and detach resume and pause the
 * web view.
 */
package com.beltatra.studio.web;

import android.graphics.Color;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.view.Titlebar;
import com.beltatra.presto.view.UIActivityView;
import com.beltatra.presto.view.UIImageButton;
import com.beltatra.presto.view.UIWebView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.help.RefundWindow;
import com.beltatra.studio.membership.MembershipModule;
import com.beltatra.studio.order.list.OrderListModule;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

public class WebWindow extends BaseWindow
        implements UIWebView.WebViewDelegate {

    private String url;
    private boolean showToolbar;
    private boolean showTitle;
    private boolean browserLinks;
    private UIWebView webView;
    private Titlebar titlebar;
    private UIImageButton backButton;
    private UIImageButton forwardButton;
    private UIActivityView activityView;

    public WebWindow(String url, boolean showToolbar, boolean showTitle, boolean browserLinks) {
        super(R.layout.webwindow, null);
        this.url = url;
        this.showToolbar = showToolbar;
        this.showTitle = showTitle;
        this.browserLinks = browserLinks;
        webView = findView(R.id.webwindowwebview);
        // The delegate is set before setupViews starts loading, so the first page's callbacks
        // reach this window.
        webView.setDelegate(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        setupViews();
        // Logs the URL as passed in, not the viewer URL a PDF is rewritten to.
        EventBus.EventBuilder event = EventBus.begin(AnalyticsEvent.webUrl);
        event.put("url", url);
        event.send();
    }

    /**
     * Both navigation helpers check history first, so a tap with nowhere to go is ignored.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void goForward() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    private void reload() {
        webView.reload();
    }

    private void setupViews() {
        titlebar = findView(R.id.titlebarId);
        // The toolbar gets included dynamically into the right view of the titlebar
        titlebar.setRightView(ViewUtils.inflateLayout(R.layout.webwindowtoolbar, titlebar));
        backButton = findView(R.id.webwindownavback);
        forwardButton = findView(R.id.webwindownavforward);
        activityView = findView(R.id.webwindownavactivity);
        // showToolbar hides back, forward and reload together; the activity spinner is not
        // affected.
        int visibility = showToolbar ? View.VISIBLE : View.GONE;
        backButton.setVisibility(visibility);
        forwardButton.setVisibility(visibility);
        UIImageButton reloadButton = findView(R.id.webwindownavreload);
        reloadButton.setVisibility(visibility);
        // Both stay disabled until onPageFinished reports history.
        backButton.setEnabled(false);
        forwardButton.setEnabled(false);
        activityView.start();
        // PDFs are shown through the Google Docs viewer
        String urlLower = url.toLowerCase();
        // The match is case-insensitive, so a link ending in .PDF is also wrapped. A URL already
        // on docs.google.com is loaded as is, so the viewer is never wrapped in itself.
        if (urlLower.endsWith(".pdf") && !urlLower.contains("docs.google.com")) {
            String viewerUrl = "http://docs.google.com/gview?embedded=true&url=" + url;
            webView.loadUrl(viewerUrl);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // A load error only stops the spinner; buttons and title keep their previous state.
        activityView.stop();
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        activityView.start();
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Every prompt is reported as not handled here.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The title is updated only when showTitle is set, while the navigation buttons are
        // refreshed after every finished page.
        if (showTitle) {
            titlebar.setTitle(view.getTitle());
        }
        backButton.setEnabled(view.canGoBack());
        forwardButton.setEnabled(view.canGoForward());
        activityView.stop();
    }

    @Override
    public void onItemSelected(int itemId) {
        if (itemId == R.id.webwindownavback) {
            goBack();
        } else if (itemId == R.id.webwindownavforward) {
            goForward();
        } else if (itemId == R.id.webwindownavreload) {
            reload();
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // Membership opens when it is enabled app-wide or the signed-in user has a live
        // subscription, the same rule ProfileWindow uses for its membership section; otherwise a
        // message is shown. Each handled app link returns true so the web view does not load it.
        if ("example-app://membership".equals(url)) {
            UserAccount user = UserManager.getInstance().getCurrentUser();

            if (BeltatraApp.get().mMembershipEnabled || (user != null && user.hasActiveSubscription())) {
                (new MembershipModule()).execute();
            } else {
                AlertWindow.showMessage("Membership is currently unavailable.");
            }
            return true;
        }

        if("example-app://refund".equals(url)) {
            RefundWindow refWin = new RefundWindow();
            WindowManager.get().presentWindowAsForm(refWin, false);
            return true;
        }

        if("example-app://orders".equals(url)) {
            OrderListModule orders = new OrderListModule();
            orders.execute();
            return true;
        }

        // With browserLinks set, every other link opens externally and the web view stays on its
        // page; returning false lets the web view load the link itself.
        if (browserLinks) {
            AppUtils.openUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public void onShown() {
        // Showing the window halts any load in progress and stops the spinner before the base
        // handling runs.
        webView.stop();
        activityView.stop();
        super.onShown();
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Resumed after the base attach and paused after the base detach, so the web view runs
        // only while the window is attached.
        webView.resume();
    }

    @Override
    public void onDetached() {
        super.onDetached();
        webView.pause();
    }
}

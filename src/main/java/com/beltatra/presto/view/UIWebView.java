/*
 * Extends WebView with JavaScript and DOM storage on, zoom by gesture only, and focus taken on
 * touch. Page events are handled by two inner clients that pass them to an optional
 * WebViewDelegate. Network failures show an alert and blank the page, and mailto links go to an
 * external app. stop, pause and resume wrap the WebView calls of the same kind.
 */
package com.beltatra.presto.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltatra.presto.Presto;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.studio.biz.R;

public class UIWebView extends WebView {
    
    /**
     * Every callback is optional in effect, since the clients check for a null delegate and fall
     * back to the default WebView handling.
     */
    public interface WebViewDelegate {
        void onPageFinished(WebView view, String url);
        void onPageStarted(WebView view, String url);
        boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
        boolean shouldOverrideUrl(WebView view, String url);
    }
    
    private WebViewDelegate delegate;

    public UIWebView(Context context) {
        super(context);
        setupSettings();
    }

    public UIWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupSettings();
    }

    public UIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSettings();
    }

    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    private void setupSettings() {
        WebSettings ws = getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, some insecure subresources may load on secure pages, as the
            // platform's compatibility mode allows.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        setWebViewClient(new PageClient());
        setWebChromeClient(new PromptChromeClient());
        requestFocus(View.FOCUS_DOWN);
        setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    // Taking focus on touch lets text fields inside the page receive the keyboard.
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                // Returning false leaves the touch to WebView itself, so scrolling, links and zoom
                // still work.
                return false;
            }
        });
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        ws.setBuiltInZoomControls(true);
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDisplayZoomControls(false);
    }
    
    public void stop() {
        stopLoading();
    }
    
    public void pause() {
        // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
        // one; resume undoes it the same way.
        pauseTimers();
    }
    
    public void resume() {
        resumeTimers();
    }
    
    public void setDelegate(WebViewDelegate delegate) {
        this.delegate = delegate;
    }

    private class PromptChromeClient extends WebChromeClient {
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                String defaultValue, JsPromptResult result) {
            // A delegate that returns true has handled the prompt and must complete the result;
            // otherwise the default prompt handling runs.
            if (delegate != null && delegate.onJsPrompt(view, url, message, defaultValue, result)) {
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    private class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The base class runs first, then the delegate is told.
            super.onPageFinished(view, url);
            if (delegate != null) delegate.onPageFinished(view, url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (delegate != null) delegate.onPageStarted(view, url);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only lookup, connection and timeout errors show the alert and swap the page for an
            // empty document. Other codes get the default handling, and the delegate is told in
            // both cases.
            if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                AlertWindow.showMessageById(R.string.err_webload);
                view.loadData("<html><body></body></html>", "text/html", null);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            if (delegate != null) delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mailto links go to an external app and are never loaded in the view; the method
            // returns true even when no app is found and the alert is shown.
            if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    Presto.activity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AlertWindow.showMessageById(R.string.err_no_mail_app);
                }
                return true;
            }
            // With a delegate its answer decides, and true stops the WebView from loading the URL
            // itself.
            if (delegate != null) return delegate.shouldOverrideUrl(view, url);
            else return super.shouldOverrideUrlLoading(view, url);
        }
    }
    
}

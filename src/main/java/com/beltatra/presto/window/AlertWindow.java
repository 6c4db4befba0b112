/*
 * Builds and shows modal alert dialogs. A Builder collects a title, a message, an optional custom
 * view and buttons. show() fills an AlertWindow's views, hiding empty ones, adds one button per
 * entry, then presents the window through playShowAnimation. A button tap either fades the window
 * out and then reports the button's id, or, for a non-cancelable builder with a callback, reports
 * the id and leaves the alert open. An id of 0 is never reported, which is how the static OK-only
 * helpers close without a callback.
 */
package com.beltatra.presto.window;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltatra.presto.util.HandlerAnimationListener;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.UITextButton;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.studio.biz.R;

public class AlertWindow extends BaseWindow {
    public interface AlertCallback {
        void onButtonClick(AlertWindow window, int buttonId);
    }

    public AlertWindow () {
        super(R.layout.alert, null);
    }

    /**
     * Fades the whole root view out over 350 ms and removes the window only when the fade ends,
     * then notifies the callback. setFillAfter keeps the view transparent until removal, so it
     * does not flash back. A null callback or an id of 0 skips the notification.
     */
    private void dismissWithCallback(final AlertCallback callback, final int id) {
        Animation fade = new AlphaAnimation(1, 0);
        fade.setDuration(350);
        fade.setFillAfter(true);
        fade.setAnimationListener(new HandlerAnimationListener() {
            @Override
            public void onEnded(Animation animation) {
                // Calls BaseWindow.dismiss explicitly, because this class's own dismiss() would
                // start another fade instead of removing the window.
                AlertWindow.super.dismiss();
                if (callback != null && id != 0) {
                    callback.onButtonClick(AlertWindow.this, id);
                }
            }
        });
        rootView.startAnimation(fade);
    }

    /**
     * Hides the keyboard and hands the window to WindowManager.presentAlert, then animates only
     * the foreground panel. AnimationSet(false) lets each child keep its own interpolator, so only
     * the scale overshoots. The set's 275 ms duration applies to both the fade-in and the scale.
     * The scale grows from 10% to full size around the panel's centre (pivots 0.5, 0.5). An
     * overshoot tension of 2 makes it briefly pass full size before it settles.
     */
    private void playShowAnimation() {
        WindowManager manager = WindowManager.get();
        manager.dismissKeyboard();
        manager.presentAlert(this);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setFillAfter(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1, 0.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new OvershootInterpolator(2));
        scaleAnimation.setFillAfter(true);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(275);
        ViewGroup foreground = findView(R.id.alertForegroundId);
        foreground.startAnimation(animationSet);
    }

    @Override
    public void dismiss() {
        dismissWithCallback(null, 0);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Fluent builder: every setter returns this, and show() creates a new AlertWindow from the
     * collected values.
     */
    public static class Builder {
        private class ButtonEntry {
            String label;
            int id;

            ButtonEntry(String label, int id) {
                this.label = label;
                this.id = id;
            }
        };

        private String title;
        private String message;
        private View customView;
        private ObjectList<ButtonEntry> buttons;
        private AlertCallback callback;
        /**
         * True by default, so any button tap closes the alert unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;
        
        public Builder() {
            buttons = new ObjectList<ButtonEntry>(3);
        }
        
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        
        /**
         * The resource string is resolved immediately, not when show() runs.
         */
        public Builder setTitleRes(int titleId) {
            title = StringUtil.getResourceString(titleId);
            return this;
        }
        
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        
        public Builder setMessageRes(int messageId) {
            message = StringUtil.getResourceString(messageId);
            return this;
        }
        
        public Builder addButton(String label, int id) {
            buttons.add(new ButtonEntry(label, id));
            return this;
        }
        
        public Builder addButtonRes(int labelRes, int id) {
            buttons.add(new ButtonEntry(StringUtil.getResourceString(labelRes), id));
            return this;
        }
        
        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }
        
        public Builder setCancelable(boolean b) {
            cancelable = b;
            return this;
        }
        
        /**
         * Gives each button a 20 dp right margin except the last, so spacing appears only between
         * buttons. For example, with three buttons the first two get 20 dp and the third gets 0.
         * Labels are shown upper-cased.
         */
        private void addButtons(final AlertWindow window) {
            WindowManager wm = WindowManager.get();
            LinearLayout container = window.findView(R.id.alertButtonContainerId);
            int padding = ViewUtils.dpToPx(20);
            int numButtons = buttons.size();

            for (int i = 0; i < numButtons; i++) {
                final ButtonEntry entry = buttons.get(i);
                if (i == numButtons - 1) {
                    padding = 0;
                }
                
                Button b = new UITextButton(wm, UITextButton.ButtonStyle.CLEAR);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, padding, 0);
                b.setText(entry.label.toUpperCase());
                b.setOnClickListener(new WindowManager.SingleTapClickListener() {
                    public void onTap(View v) {
                        // If the builder is cancelable or has no callback, the window fades out
                        // and then reports the id, unless it is 0. Otherwise the window stays open
                        // and a nonzero id is reported at once; an id of 0 does nothing.
                        if (cancelable || callback == null) {
                            window.dismissWithCallback(callback, entry.id);
                        }
                        else if (entry.id != 0) {
                            callback.onButtonClick(window, entry.id);
                        }
                    }
                });
                container.addView(b, params);
            }
        }
        
        public void show(AlertCallback callback) {
            // Kept on the builder, because the button listeners read this field when tapped rather
            // than when they are created.
            this.callback = callback;
            AlertWindow window = new AlertWindow();
            TextView titleView = window.findView(R.id.alertTitleId);
            TextView textView = window.findView(R.id.alertTextId);
            
            // A null or empty title hides the title view with GONE, so it takes no space.
            if (title != null && title.length() > 0) {
                titleView.setText(title);
            }
            else {
                titleView.setVisibility(View.GONE);
            }

            if (message != null && message.length() > 0) {
                // The message is parsed as HTML, so markup such as <b> is rendered, and literal
                // angle brackets have to be escaped by the caller.
                textView.setText(Html.fromHtml(message));
            }
            else {
                textView.setVisibility(View.GONE);
            }
            
            if (customView != null) {
                ViewGroup customContainer = window.findView(R.id.alertCustomContainerId);
                customContainer.addView(customView);
                // The custom container is made visible only when a custom view is supplied.
                customContainer.setVisibility(View.VISIBLE);
            }
            
            addButtons(window);
            window.playShowAnimation();
        }
    }

    /**
     * One OK button with id 0 and no callback: tapping it just fades the alert out.
     */
    public static void showAlert(String title, String message) {
        Builder b = new Builder();
        b.setTitle(title);
        b.setMessage(message);
        b.addButtonRes(R.string.button_ok, 0);
        b.show(null);
    }
    
    public static void showMessage(String message) {
        Builder b = new Builder();
        b.setMessage(message);
        b.addButtonRes(R.string.button_ok, 0);
        b.show(null);
    }
    
    public static void showMessageById(int messageId) {
        showMessage(StringUtil.getResourceString(messageId));
    }
    
    public static void showAlertByIds(int titleId, int messageId) {
        showAlert(StringUtil.getResourceString(titleId), StringUtil.getResourceString(messageId));
    }
}

/*
 * Shows a message and caller-defined buttons in a foreground panel that slides up from the bottom
 * of the screen while a background view fades in. It closes on a button tap, on a back press, or
 * when onItemSelected receives the background's id. Every close path goes through dismiss(int),
 * which runs the reverse animation once. When that animation ends, it removes the window and sends
 * the chosen id to the MessageListener, using 402 when no button was picked. Buttons must be added
 * before show(), because show() builds them.
 */
package com.beltatra.presto.window;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.HandlerAnimationListener;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.geometry.Point;
import com.beltatra.presto.view.UITextButton;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.studio.biz.R;

public class ChoicePopup extends BaseWindow implements View.OnClickListener {
    /**
     * Holds a button's description until show() creates the real view. Its id becomes both the
     * view id and the value reported to the listener.
     */
    private static class ChoiceButton {
        UITextButton.ButtonStyle style;
        String label;
        int id;
    }
    private ViewGroup backgroundView;
    private ViewGroup foregroundView;
    private ObjectList<ChoiceButton> buttons;
    private int selectedId;
    private MessageListener listener;
    /**
     * Set on the first dismiss so that later taps or back presses during the exit animation start
     * nothing and send no second report.
     */
    private boolean dismissing;
    private String message;
    
    public ChoicePopup(MessageListener listener, String message) {
        super(R.layout.choice_popup, null);
        this.listener = listener;
        this.message = message;
        buttons = new ObjectList<ChoiceButton>(5);
    }

    public void addButton(String label, int id) {
        addStyledButton(label, id, UITextButton.ButtonStyle.PRIMARY);
    }
    
    public void addStyledButton(String label, int id, UITextButton.ButtonStyle style) {
        ChoiceButton b = new ChoiceButton();
        b.style = style;
        b.label = label;
        b.id = id;
        buttons.add(b);
    }
    
    /**
     * Fades the background over 350 ms and slides the panel down over 500 ms. The slide is the
     * longer animation, so its end triggers removal and the report. It calls the inherited
     * no-argument dismiss(), which removes the window unless it is pinned.
     */
    private void dismiss(int selectedId) {
        if (!dismissing) {
            dismissing = true;
            this.selectedId = selectedId;
            Animation fade = new AlphaAnimation(1, 0);
            fade.setDuration(350);
            fade.setFillAfter(true);
            backgroundView.startAnimation(fade);
            
            // Sliding by the full screen height takes the panel off-screen whatever its own
            // height.
            int height = WindowManager.get().getDimensions().y;
            Animation slide = new TranslateAnimation(0, 0, 0, height);
            slide.setDuration(500);
            slide.setFillAfter(true);
            slide.setAnimationListener(new HandlerAnimationListener() {
                @Override
                public void onEnded(Animation animation) {
                    ChoicePopup.this.dismiss();
                    if (listener != null) {
                        // The popup itself is passed as the sender.
                        listener.listenToMessage(ChoicePopup.this.selectedId, ChoicePopup.this, null);
                        // Cleared so the listener cannot receive a second message.
                        listener = null;
                    }
                }
            });
            
            foregroundView.startAnimation(slide);
        }
    }

    @Override
    public void onItemSelected(int viewId) {
        // 402 is reported when the popup is closed without picking a button
        if (viewId == R.id.choiceBackgroundId) viewId = 402;
        dismiss(viewId);
    }

    @Override
    public boolean onBackPressed() {
        dismiss(402);
        return true;
    }

    /**
     * The panel's width is capped at 500 dp. For example, if 500 dp works out to 1000 px, a 1600
     * px wide screen gets a 1000 px panel, while a 720 px screen uses all 720 px.
     */
    public void show() {
        WindowManager wm = WindowManager.get();
        Point screenSize = wm.getDimensions();
        int maxWidth = ViewUtils.dpToPx(500);
        int width = (screenSize.x <= maxWidth ? screenSize.x : maxWidth);
    
        backgroundView = findView(R.id.choiceBackgroundId);
        foregroundView = findView(R.id.choiceForegroundId);
        
        ViewGroup.LayoutParams params = foregroundView.getLayoutParams();
        params.width = width;
        foregroundView.setLayoutParams(params);

        TextView textview = findView(R.id.choicepopuptext);
        if (message != null && message.length() > 0) {
            textview.setText(message);
        }
        else {
            textview.setVisibility(View.GONE);
        }

        LinearLayout buttonContainer = findView(R.id.choicepopupbuttons);
        int padding = ViewUtils.dpToPx(10);
        int numButtons = buttons.size();
        
        for (int i = 0; i < numButtons; i++) {
            ChoiceButton entry = buttons.get(i);
            Button b = new UITextButton(wm, entry.style);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            // BLACK buttons get double spacing above and single spacing below, which sets them
            // apart. Other buttons get 10 dp above, except the first. With padding at 10 dp, a
            // BLACK button gets 20 dp above and 10 dp below.
            if (entry.style == UITextButton.ButtonStyle.BLACK) {
                buttonParams.setMargins(0, 2 * padding, 0,  padding);
            }
            else if (i > 0) {
                buttonParams.setMargins(0, padding, 0, 0);
            }
            
            b.setLayoutParams(buttonParams);
            // The view id is the choice id, which lets onClick report v.getId() directly.
            b.setId(entry.id);
            b.setText(entry.label);
            b.setOnClickListener(this);
            buttonContainer.addView(b);
        }

        wm.presentFloater(this);

        // The window is presented before both entry animations start. The panel starts a full
        // screen height below its place and slides up to it over 350 ms.
        Animation fade = new AlphaAnimation(0, 1);
        fade.setDuration(350);
        fade.setFillAfter(true);
        backgroundView.startAnimation(fade);
        
        Animation slide = new TranslateAnimation(0, 0, screenSize.y, 0);
        slide.setDuration(350);
        slide.setFillAfter(true);
        foregroundView.startAnimation(slide);
        
        AppUtils.noop();
    }

    @Override
    public void onClick(View v) {
        // A click closes the popup only when WindowManager counts it as a single tap.
        if (WindowManager.get().isSingleTap()) {
            dismiss(v.getId());
        }
    }

}

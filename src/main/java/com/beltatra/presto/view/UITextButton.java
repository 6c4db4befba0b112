/*
 * Extends Button with a set of named looks. Each ButtonStyle maps to a text color state list and a
 * background drawable. The style comes from the style layout attribute, a constructor argument or
 * setStyle. Each constructor ends in initStyle, which sets padding and applies the style.
 * Disabling fades the button to half opacity with a zero-length animation that holds its end
 * state.
 */
package com.beltatra.presto.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

import com.beltatra.studio.biz.R;

@SuppressLint("AppCompatCustomView")
public class UITextButton extends Button {
    
    public enum ButtonStyle {
        PRIMARY, SECONDARY, SUCCESS, WARNING, DANGER, BLACK, WHITE, CLEAR, CLEAR_WHITE, IMPORTANT, TRANSLUCENT, WHITEOUTLINE 
    }
    
    private ButtonStyle style;

    public UITextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any missing or unknown value, including "white", falls through to WHITE.
        String sty = attrs.getAttributeValue("http://schemas.beltatra.com/android/presto", "style");
        ButtonStyle type = ButtonStyle.WHITE;
        if ("primary".equals(sty)) type = ButtonStyle.PRIMARY;
        else if ("secondary".equals(sty)) type = ButtonStyle.SECONDARY;
        else if ("success".equals(sty)) type = ButtonStyle.SUCCESS;
        else if ("warning".equals(sty)) type = ButtonStyle.WARNING;
        else if ("danger".equals(sty)) type = ButtonStyle.DANGER;
        else if ("black".equals(sty)) type = ButtonStyle.BLACK;
        else if ("clear".equals(sty)) type = ButtonStyle.CLEAR;
        else if ("clearwhite".equals(sty)) type = ButtonStyle.CLEAR_WHITE;
        else if ("important".equals(sty)) type = ButtonStyle.IMPORTANT;
        else if ("translucent".equals(sty)) type = ButtonStyle.TRANSLUCENT;
        else if ("whiteoutline".equals(sty)) type = ButtonStyle.WHITEOUTLINE;
        initStyle(type);
    }

    public UITextButton(Context context, ButtonStyle type) {
        super(context);
        // Text size and gravity apply only to buttons built in code. The padding set here is then
        // replaced by initStyle's padding.
        setTextSize(15);
        setGravity(Gravity.CENTER);
        int pad = ViewUtils.dpToPx(10);
        setPadding(pad, pad, pad, pad);
        initStyle(type);
    }

    public UITextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without a style from the layout, buttons built by these two constructors get SUCCESS.
        initStyle(ButtonStyle.SUCCESS);
    }

    public UITextButton(Context context) {
        super(context);
        initStyle(ButtonStyle.SUCCESS);
    }
    
    @SuppressWarnings("deprecation")
    private void initStyle(ButtonStyle type) {
        int pad = ViewUtils.dpToPx(10);
        // The top is padded 8 dp and the other sides 10 dp.
        setPadding(pad, ViewUtils.dpToPx(8), pad, pad);
        // Clearing the field makes setStyle apply the style even if it matches the stored one.
        style = null;
        setStyle(type);
    }
    
    public void setStyle(ButtonStyle type) {
        // Setting the style the button already has changes nothing, so colors and background are
        // not reloaded.
        if (style != type) {
            style = type;
            int textres;
            int bgres;
            switch (type) {
            case PRIMARY:
                textres = R.drawable.button_primary_text;
                bgres = R.drawable.button_primary;
                break;
            case SECONDARY:
                textres = R.drawable.button_secondary_text;
                bgres = R.drawable.button_secondary;
                break;
            case SUCCESS:
                textres = R.drawable.button_success_text;
                bgres = R.drawable.button_success;
                break;
            case WARNING:
                textres = R.drawable.button_warning_text;
                bgres = R.drawable.button_warning;
                break;
            case DANGER:
                textres = R.drawable.button_danger_text;
                bgres = R.drawable.button_danger;
                break;
            case BLACK:
                textres = R.drawable.button_black_text;
                bgres = R.drawable.button_black;
                break;
            case CLEAR:
                textres = R.drawable.button_clear_text;
                bgres = R.drawable.button_clear;
                break;
            // CLEAR_WHITE reuses the clear background with white-style text; WHITEOUTLINE below
            // reuses that same text with its own outline background.
            case CLEAR_WHITE:
                textres = R.drawable.button_clear_white_text;
                bgres = R.drawable.button_clear;
                break;
            case IMPORTANT:
                textres = R.drawable.button_important_text;
                bgres = R.drawable.button_important;
                break;
            case TRANSLUCENT:
                textres = R.drawable.button_translucent_text;
                bgres = R.drawable.button_translucent;
                break;
            case WHITEOUTLINE:
                textres = R.drawable.button_clear_white_text;
                bgres = R.drawable.button_whiteoutline;
                break;
            // This branch covers WHITE, the only constant without its own case.
            default:
                textres = R.drawable.button_white_text;
                bgres = R.drawable.button_white;
                break;
            }
            // The text resource is read as a color state list, so the text color can follow
            // pressed and disabled states.
            setTextColor(getResources().getColorStateList(textres));
            setBackgroundResource(bgres);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (isEnabled() != enabled) {
            // With zero duration and fillAfter, the view jumps at once to alpha 0.5 when disabled
            // or 1.0 when enabled and holds it. The animation runs only when the enabled state
            // actually changes.
            AlphaAnimation anim = (enabled ? new AlphaAnimation(0.5f, 1.0f) : new AlphaAnimation(1.0f, 0.5f));
            anim.setDuration(0);
            anim.setFillAfter(true);
            startAnimation(anim);
        }
        super.setEnabled(enabled);
    }
}

/*
 * Extends TextView with a font loaded from app assets named by the font layout attribute, plus
 * helpers to underline the text and to set its color from a resource.
 */
package com.beltatra.presto.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class UITextView extends TextView {
    
    public UITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String fontName = attrs.getAttributeValue("http://schemas.beltatra.com/android/presto", "font");
        if (fontName != null) {
            // The name is read under the assets "fonts" folder, so font="title.ttf" loads
            // fonts/title.ttf.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
            if (font != null) setTypeface(font);
        }
    }

    public UITextView(Context context) {
        super(context);
    }
    
    public void underline() {
        // OR-ing the flag keeps any paint flags already set, such as anti-aliasing.
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @SuppressWarnings("deprecation")
    public void setTextColorResource(int dispColorResourceId) {
        // Reading a color state list lets the color follow the view's states; a plain color
        // resource gives one color for all states.
        setTextColor(getResources().getColorStateList(dispColorResourceId));
    }
  
}

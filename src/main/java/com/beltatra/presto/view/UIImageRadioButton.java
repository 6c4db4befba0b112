package com.beltatra.presto.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

@SuppressLint("AppCompatCustomView")
public class UIImageRadioButton extends UIImageView implements SelectableItem {
    
    public Drawable checkedDrawable;
    public Drawable uncheckedDrawable;

    public UIImageRadioButton(Context context, int attrResId) {
        super(context);
    }

    public UIImageRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // android:src arrives as "@<id>". Dropping the "@" leaves the numeric resource id; checkedSrc,
        // outside the android namespace, keeps its raw text, so its id is read as a resource value.
        // Both are required here, or parsing throws.
        int checkedId = attrs.getAttributeResourceValue("http://schemas.beltatra.com/android/presto", "checkedSrc", 0);
        int uncheckedId = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "src").substring(1));
        checkedDrawable = AppCompatResources.getDrawable(context, checkedId);
        uncheckedDrawable = AppCompatResources.getDrawable(context, uncheckedId);
    }

    public UIImageRadioButton(Context context) {
        super(context);
    }

    @Override
    public void setItemClickListener(View.OnClickListener listener) {
        // The listener goes straight onto this view.
        setOnClickListener(listener);
    }
    
    @Override
    public void setChecked(boolean checked) {
        // Both drawables stay null unless the attribute constructor set them or a caller assigns
        // the public fields.
        setImageDrawable(checked ? checkedDrawable : uncheckedDrawable);
    }
}

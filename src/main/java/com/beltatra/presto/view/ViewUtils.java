/*
 * Static helpers that inflate layouts and load drawables through the application context, and
 * convert dp to pixels using a density that callers must assign.
 */
package com.beltatra.presto.view;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.beltatra.presto.Presto;

public class ViewUtils {

	public static float density;
	public static int densityDpi;
	
	public static ViewGroup inflateLayout(int res, ViewGroup root) {
		LayoutInflater li = LayoutInflater.from(Presto.context());
		return (ViewGroup) li.inflate(res, root, false);
	}

	public static Drawable getDrawable(int resId) {
		return Presto.context().getResources().getDrawable(resId);
	}
	
	/**
	 * Rounds to the nearest pixel: 55dp at density 1.5 gives 82.5, plus 0.5, which casts to 83.
	 */
	public static int dpToPx(float dp) {
	    return (int) (dp * density + 0.5f);
	}

	
}

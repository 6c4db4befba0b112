/*
 * Shows long-duration custom toasts near the top of the screen. The message goes into an inflated
 * toast layout with a background and an icon, and a platform Toast built on the current activity
 * displays it. Both public methods use the success background and icon; showToastRes resolves a
 * string resource first.
 */
package com.beltatra.presto.window;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltatra.presto.Presto;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.studio.biz.R;

public class ToastHelper {
    public static void showToastRes(int messageId) {
        showToast(StringUtil.getResourceString(messageId));
    }
    
    private static void showStyledToast(int backgroundId, int imageResId, String message) {
      ViewGroup layout = ViewUtils.inflateLayout(R.layout.toast, null);   
  
      LinearLayout toastLayout = layout.findViewById(R.id.toast_layout);
      toastLayout.setBackgroundResource(backgroundId);
      ImageView image = layout.findViewById(R.id.toast_image);
      image.setImageResource(imageResId);
      TextView text = layout.findViewById(R.id.toast_text);
      text.setText(message);
  
      Toast toast = new Toast(Presto.activity());
      // Horizontally centred, 100 px below the top edge.
      toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 100);
      toast.setDuration(Toast.LENGTH_LONG);
      toast.setView(layout);
      toast.show();
  }

    public static void showToast(String message) {
        showStyledToast(R.drawable.toast_success, R.drawable.icon_success, message);
    }
}

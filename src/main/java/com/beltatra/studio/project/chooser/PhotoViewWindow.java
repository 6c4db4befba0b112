/*
 * Opens a window that shows the drawable given to the constructor in the layout's PhotoView.
 */
package com.beltatra.studio.project.chooser;

import android.graphics.drawable.Drawable;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.view.photoview.PhotoView;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;

class PhotoViewWindow extends BaseWindow 
{
  PhotoViewWindow(Drawable drawable)
  {
    super(R.layout.design_window, AnalyticsEvent.lookbookBackgroundWindow);
    
    PhotoView imgView = findView(R.id.photoViewId);
    imgView.setImageDrawable(drawable);
  }
}

package com.beltatra.presto.view.photoview;

import android.widget.ImageView;

/**
 * A callback to be invoked when the Photo is clicked
 */
public interface OnPhotoClickListener {

    /**
     * @param view - View the user tapped.
     */
    void onPhotoClick(ImageView view);
}

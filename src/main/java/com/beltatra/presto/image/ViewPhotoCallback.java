/*
 * Reports whether a load into an image view succeeded, with its Photo.
 */
package com.beltatra.presto.image;

public interface ViewPhotoCallback
{
    void onSuccess(Photo image);
    void onFailure();
}

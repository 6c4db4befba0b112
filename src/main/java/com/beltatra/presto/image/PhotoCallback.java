/*
 * Receives the outcome of an asynchronous photo load: the Photo, or failure.
 */
package com.beltatra.presto.image;

public interface PhotoCallback
{
    void onSuccess(Photo image);
    void onFailure();
}

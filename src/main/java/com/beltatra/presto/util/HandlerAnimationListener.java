/*
 * Adapts Animation callbacks so subclasses override onStarted, onRepeated and onEnded instead.
 * Each of those runs later on the handler's thread rather than inside the animation callback
 * itself. The empty hooks let a subclass override only the events it needs.
 */
package com.beltatra.presto.util;

import android.os.Handler;
import android.view.animation.Animation;

/**
 * Re-posts animation callbacks to the handler's thread.
 */
public class HandlerAnimationListener implements Animation.AnimationListener
{
    /**
     * new Handler() binds to the constructing thread's Looper, so the listener must be created on
     * a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onAnimationEnd(final Animation animation)
    {
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                HandlerAnimationListener.this.onEnded(animation);
            }
        });
    }

    @Override
    public void onAnimationRepeat(final Animation animation)
    {
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                HandlerAnimationListener.this.onRepeated(animation);
            }
        });
    }

    @Override
    public void onAnimationStart(final Animation animation)
    {
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                HandlerAnimationListener.this.onStarted(animation);
            }
        });
    }

    public void onEnded(Animation animation)
    {
    }

    public void onRepeated(Animation animation)
    {
    }

    public void onStarted(Animation animation)
    {
    }
}

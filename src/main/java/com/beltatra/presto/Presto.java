/*
 * Holds the single running application object for the framework. create reads the "appClass" name
 * from the manifest meta-data, builds that subclass by reflection and calls start. start gathers
 * device info, creates the message dispatcher and reachability object on first use, adds a splash
 * window and then calls applicationDidFinishLaunching. The constructor stores each new instance in
 * a static field that get returns, and applicationWillShutdown clears it. activity and context
 * both return WindowManager.get(), the same object start adds the splash window to.
 */
package com.beltatra.presto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.beltatra.presto.event.MessageDispatcher;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.network.NetworkReachability;
import com.beltatra.presto.share.FacebookShareHelper;
import com.beltatra.presto.util.AppInfo;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.SplashWindow;
import com.beltatra.presto.window.WindowManager;

@Keep
public abstract class Presto implements MessageListener
{
    /**
     * Set by every constructor call, so the most recently created instance is the one get returns.
     */
    protected static Presto mgInstance;
    protected BaseWindow mSplashWindow;

    public NetworkReachability mReachability;
    public AppInfo mAppInfo;
    public MessageDispatcher mBroadcaster;

    protected Presto()
    {
        mgInstance = this;
    }

    public static Activity activity()
    {
        return WindowManager.get();
    }

    public static Context context() { return WindowManager.get(); }

    /**
     * Instantiates and starts the application class named by the "appClass" manifest meta-data.
     */
    public static void create(Context context) throws PackageManager.NameNotFoundException, ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = ai.metaData;
        // Requires the manifest to declare "appClass" meta-data naming a Presto subclass with an
        // accessible no-argument constructor.
        String className = (String) bundle.get("appClass");
        Class<?> mc = Class.forName(className);
        // newInstance runs the subclass constructor, which through Presto's constructor registers
        // the object as the static instance before start runs.
        Presto app = (Presto) mc.newInstance();
        app.start();
    }

    public static Presto get()
    {
        return mgInstance;
    }

    /**
     * Runs at the end of start, after the splash window has been added.
     */
    public void applicationDidFinishLaunching()
    {
        Log2.logInfo("Presto framework has started.");
    }

    public abstract void applicationWillEnterForeground();

    public abstract void applicationWillResignActive();

    public void applicationWillShutdown()
    {
        // get returns null from here until another instance is constructed.
        mgInstance = null;
    }

    @Override
	public void listenToMessage(int message, Object arg1, Object arg2)
	{
        // Activity results in this range are forwarded to the share callback manager.
        if (message >= 9500 && message <= 9699)
        {
            // The message value is passed on as the request code; arg1 must be an Integer result
            // code and arg2 the returned Intent.
            FacebookShareHelper.getInstance().getCallbackManager().onActivityResult(message, (Integer) arg1, (Intent) arg2);
        }
	}

	/**
	 * Declared final so subclasses cannot replace it; it requires start to have run, since
	 * mBroadcaster is created there.
	 */
	public final void onLowMemory()
	{
		Log2.logInfo("APPLICATION: LOW MEMORY WARNING");

        // tell dev's code
        mBroadcaster.dispatch(2, this, null);
    }

    public void start()
    {
        Log2.logInfo("Presto framework is starting.");

        // gather unchanging device info
        mAppInfo = new AppInfo(WindowManager.get());

        // Dispatcher and reachability are made together only when no dispatcher exists, so a
        // second start keeps existing listeners and only rebuilds device info and the splash
        // window.
        if (mBroadcaster == null)
        {
            mBroadcaster = new MessageDispatcher();
            mReachability = new NetworkReachability();
        }

        // A new splash window is added on every start call.
        mSplashWindow = new SplashWindow();
        WindowManager.get().addWindow(mSplashWindow);
        applicationDidFinishLaunching();
    }
}

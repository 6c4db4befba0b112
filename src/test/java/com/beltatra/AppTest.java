package com.beltatra;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.beltatra.presto.view.UIListView;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.PhotoChooser;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.stubserver.StubServer;
import com.facebook.FacebookActivity;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * Base of the tests that drive the app as a user would: the stub server runs once per JVM, each test starts
 * WindowManager under Robolectric, idles the main looper while requests run, clicks views by id and reads the
 * screen. Robolectric keeps one class loader for all tests, so the app's singletons are reset before each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public abstract class AppTest
{
    /** Classes whose static state lives across tests in the shared class loader. */
    private static final String[] STATIC_STATE = {
            "com.beltatra.attribution.AttributionHandler", "com.beltatra.presto.share.FacebookShareHelper",
            "com.beltatra.presto.window.LoadingWindow", "com.beltatra.presto.image.PhotoLoader",
            "com.beltatra.studio.project.ProjectStore", "com.beltatra.home2.OrderListAdapter",
            "com.beltatra.presto.analytics.EventBus", "com.beltatra.presto.util.PermissionRequest",
            "com.beltatra.presto.window.PhotoChooser", "com.beltatra.presto.view.UIImageView",
            "com.squareup.picasso.Picasso",
            // stand-ins (stubs/java): what they recorded, and what a test set
            "com.facebook.AccessToken", "com.facebook.login.LoginManager", "com.facebook.appevents.AppEventsLogger",
            "com.braintreepayments.api.dropin.DropInActivity", "com.mixpanel.android.mpmetrics.MixpanelAPI",
            "com.google.firebase.analytics.FirebaseAnalytics", "com.crashlytics.android.Crashlytics",
            "com.appsflyer.AppsFlyerLib", "io.fabric.sdk.android.Fabric"};

    protected static StubServer server;
    protected ActivityController<WindowManager> controller;
    protected WindowManager activity;
    private long lastTap;

    @Before
    public void resetApp() throws Exception
    {
        server = StubServer.startOnce();
        post("admin/reset", "{}");
        resetStatics();
        // as on a device, the public folders (Pictures, ...) lie in the external storage that the app's FileProvider shares
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** The system ends the app after each test, so that its views and callbacks don't reach the next. */
    @After
    public void endApp()
    {
        if (controller == null)
            return;
        controller.pause().stop().destroy();
    }

    /** What a new process of the app starts with: the singletons empty, the manifest's providers created. */
    private static void resetStatics() throws Exception
    {
        for (String name : STATIC_STATE)
            for (Field field : Class.forName(name).getDeclaredFields())
            {
                if (!Modifier.isStatic(field.getModifiers()))
                    continue;
                field.setAccessible(true);
                if (!Modifier.isFinal(field.getModifiers()))
                    field.set(null, field.getType() == int.class ? (Object) 0 : null);
                else if (field.get(null) instanceof Collection)
                    ((Collection<?>) field.get(null)).clear();
                else if (field.get(null) instanceof Map)
                    ((Map<?, ?>) field.get(null)).clear();
            }
        // the FileProvider keeps the folders of the first test that used it
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
        MixpanelAPI.distinctId = "distinct-" + System.nanoTime();
        FacebookActivity.clearAccount();
        FacebookActivity.setShareOutcome(FacebookActivity.SHARE_CANCEL);
        // as a device does at start: the manifest's providers are created before the activity
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FileProvider.class);
    }

    /** The UserManager singleton reads user.json once; a fresh one is copied into it for this test's files. */
    private static void resetUserManager() throws Exception
    {
        Class<?> type = Class.forName("com.beltatra.studio.user.UserManager");
        Constructor<?> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object fresh = ctor.newInstance();
        Field instance = type.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Object shared = instance.get(null);
        for (Field field : type.getDeclaredFields())
            if (!Modifier.isStatic(field.getModifiers()))
            {
                field.setAccessible(true);
                field.set(shared, field.get(fresh));
            }
    }

    /** Ends the app as the system does when it kills the process, and starts it again on the same files. */
    protected void restart() throws Exception
    {
        controller.pause().stop().destroy();
        resetStatics();
        start();
    }

    /** Starts the app from its launcher activity; the startup chain then runs as the looper idles. */
    protected void start()
    {
        start(new Intent(Intent.ACTION_MAIN));
    }

    protected void start(Intent intent)
    {
        controller = Robolectric.buildActivity(WindowManager.class, intent);
        activity = controller.get();
        try
        {
            // as in a new process, user.json is read before onCreate sends the user to setup
            Field instance = WindowManager.class.getDeclaredField("mgInstance");
            instance.setAccessible(true);
            instance.set(null, activity);
            resetUserManager();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        controller.create().start().postCreate(null).resume().visible();
    }

    /** Starts the app and waits for the home window, past the tour of a first run. */
    protected void startToHome()
    {
        start();
        waitUntil("the home window", () -> window("HomeWindow") != null && window("SplashWindow") == null);
        if (showing("OnboardWindow"))
        {
            click(com.beltatra.studio.biz.R.id.skipBtnId);
            waitUntil("the tour to close", () -> !showing("OnboardWindow"));
        }
    }

    /**
     * Signs a new user up from the home window, as a user does: the menu's profile row asks for a user, the
     * sign-up side takes the e-mail and the password twice. Ends on the home window, signed in.
     */
    protected void signUp(String email, String password)
    {
        back();
        tapMenuRow("My Profile");
        waitUntil("the sign-up window", () -> showing("SignUpWindow"));
        type(com.beltatra.studio.biz.R.id.signupEmailId, email);
        type(com.beltatra.studio.biz.R.id.signupPswd1Id, password);
        type(com.beltatra.studio.biz.R.id.signupPswd2Id, password);
        click(com.beltatra.studio.biz.R.id.signupSubmitBtnId);
        waitUntil("the profile window", () -> showing("ProfileWindow") && !showing("SignUpWindow") && !showing("LoadingWindow"));
        back();
        waitUntil("the home window", () -> top() == window("HomeWindow"));
        tapHamburger();
    }

    /** The hamburger in the home window's titlebar: it opens and closes the side menu. */
    protected void tapHamburger()
    {
        tap(((ViewGroup) window("HomeWindow").findView(com.beltatra.studio.biz.R.id.titlebarLeftId)).getChildAt(0));
        idle(500);
    }

    /** Advances the clock in small steps while requests run on their threads, until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what + "; on screen: " + describe());
            idle(50);
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                throw new IllegalStateException(e);
            }
        }
        idle(500);
    }

    protected void idle(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    private List<BaseWindow> list(String field)
    {
        try
        {
            Field f = WindowManager.class.getDeclaredField(field);
            f.setAccessible(true);
            return new ArrayList<>((List<BaseWindow>) f.get(activity));
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The windows from the top down: alerts, floaters, then the stack. */
    protected List<BaseWindow> windows()
    {
        List<BaseWindow> all = new ArrayList<>();
        for (String name : new String[] {"mAlerts", "mFloaters", "mStack"})
        {
            List<BaseWindow> part = list(name);
            for (int i = part.size() - 1; i >= 0; i--)
                all.add(part.get(i));
        }
        return all;
    }

    @SuppressWarnings("unchecked")
    protected <T extends BaseWindow> T window(Class<T> type)
    {
        for (BaseWindow window : windows())
            if (type.isInstance(window))
                return (T) window;
        return null;
    }

    protected boolean showing(Class<? extends BaseWindow> type)
    {
        return window(type) != null;
    }

    /** For windows that are not public: by their simple class name. */
    protected BaseWindow window(String simpleName)
    {
        for (BaseWindow window : windows())
            if (window.getClass().getSimpleName().equals(simpleName))
                return window;
        return null;
    }

    protected boolean showing(String simpleName)
    {
        return window(simpleName) != null;
    }

    protected BaseWindow top()
    {
        List<BaseWindow> all = windows();
        return all.isEmpty() ? null : all.get(0);
    }

    /** A view of that id in the topmost window that has one. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id)
    {
        for (BaseWindow window : windows())
        {
            View v = window.rootView.findViewById(id);
            if (v != null)
                return (T) v;
        }
        return null;
    }

    protected String text(int id)
    {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps a view as a user does: past the app's 600 ms double-tap gate. */
    protected void click(int id)
    {
        View v = view(id);
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), v != null);
        tap(v);
    }

    protected void tap(View v)
    {
        waitForTapGate();
        v.performClick();
        idle(100);
    }

    /** Taps the cell at that position of a list as a user does, found after the tap gate: a refresh may relay it. */
    protected void tapListCell(UIListView list, int position)
    {
        waitForTapGate();
        list.getLayoutManager().findViewByPosition(position).performClick();
        idle(100);
    }

    /** Taps the item at that position of a grid (an AdapterView) as a user does: past the tap gate. */
    protected void tapItem(AdapterView<?> grid, int position)
    {
        waitForTapGate();
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, 0);
        idle(100);
    }

    /** The back key, as a user presses it. */
    protected void back()
    {
        waitForTapGate();
        activity.onBackPressed();
        idle(100);
    }

    /** The app lets one tap through per 600 ms of wall-clock time (WindowManager.isSingleTap). */
    private void waitForTapGate()
    {
        idle(100);
        long wait = lastTap + 650 - System.currentTimeMillis();
        if (wait > 0)
            try
            {
                Thread.sleep(wait);
            }
            catch (InterruptedException e)
            {
                throw new IllegalStateException(e);
            }
        lastTap = System.currentTimeMillis();
    }

    protected void type(int id, String text)
    {
        ((TextView) view(id)).setText(text);
    }

    /** The side menu's row of that title, scrolled into view. */
    private View menuRow(String title)
    {
        UIListView list = view(com.beltatra.studio.biz.R.id.modulelistwindowtable);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            list.scrollToPosition(i);
            idle(50);
            View row = list.getLayoutManager().findViewByPosition(i);
            if (findText(row, title) != null || ((TextView) row.findViewById(com.beltatra.studio.biz.R.id.modulelistwindowlistcelltitle)).getText().toString().equals(title))
                return row;
        }
        throw new AssertionError("no menu row " + title);
    }

    /** Taps the side menu's row of that title (the menu must be open). */
    protected void tapMenuRow(String title)
    {
        tap(menuRow(title));
    }

    /** The badge text of the side menu's row of that title, or null when it shows none. */
    protected String menuBadge(String title)
    {
        TextView badge = menuRow(title).findViewById(com.beltatra.studio.biz.R.id.modelCellBadgeId);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    /** From the profile window, back to home with the menu closed. */
    protected void signOut()
    {
        click(com.beltatra.studio.biz.R.id.signoutBtnId);
        tapButton("Yes");
        waitUntil("home", () -> top() == window("HomeWindow"));
    }

    /** The text of the topmost alert, or null. */
    protected String alertText()
    {
        List<BaseWindow> alerts = list("mAlerts");
        if (alerts.isEmpty())
            return null;
        TextView text = alerts.get(alerts.size() - 1).rootView.findViewById(com.beltatra.studio.biz.R.id.alertTextId);
        return text.getText().toString();
    }

    /** Taps the button of the topmost alert (or floater) whose label is this, ignoring case. */
    protected void tapButton(String label)
    {
        View button = findText(top().rootView, label);
        assertTrue("no button " + label + " on " + describe(), button != null);
        tap(button);
    }

    private static View findText(View v, String label)
    {
        if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(label) && v.isClickable())
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                View found = findText(((ViewGroup) v).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The windows on screen, top first, with the alert text if any. */
    protected String describe()
    {
        StringBuilder sb = new StringBuilder();
        for (BaseWindow window : windows())
            sb.append(window.getClass().getSimpleName()).append(' ');
        String alert = alertText();
        return alert == null ? sb.toString().trim() : sb + "alert: " + alert;
    }

    /**
     * Saves what the screen shows as target/screens/{name}.png. Each window's view is drawn in its place, bottom
     * first: under Robolectric the activity's own frame is not drawn again after it changes.
     */
    protected File screenshot(String name) throws Exception
    {
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (int i = 0; i < layout.getChildCount(); i++)
        {
            View window = layout.getChildAt(i);
            if (window.getVisibility() != View.VISIBLE)
                continue;
            canvas.save();
            canvas.translate(window.getX(), window.getY());
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Answers the activity that the app started for a result, as that activity does: it is built from the started
     * intent, and its result goes back through the app's own onActivityResult.
     */
    protected void answerStarted(Class<? extends Activity> type)
    {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue("nothing started for a result", started != null);
        Activity answering = Robolectric.buildActivity(type, started.intent).create().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
        idle(100);
    }

    /** The app's own chooser activity, which it started to host the system's picker or camera. */
    protected ActivityController<PhotoChooser> startedChooser()
    {
        idle(600);
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoChooser.class, started).create();
    }

    /** In the photo source popup: the library, where the user picks this photo. */
    protected void pickFromLibrary(Uri photo)
    {
        tapButton("Photo library");
        Activity chooser = startedChooser().get();
        ShadowActivity.IntentForResult picker = shadowOf(chooser).getNextStartedActivityForResult();
        assertTrue(Intent.ACTION_OPEN_DOCUMENT.equals(picker.intent.getAction()));
        shadowOf(chooser).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        idle(100);
    }

    /** Posts to the stub server (e.g. its back-office routes) as a test does; gives the answer's text. */
    protected static String post(String path, String json) throws Exception
    {
        HttpsURLConnection http = (HttpsURLConnection) new URL(server.base + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream())
        {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

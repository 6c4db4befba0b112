/*
 * Keeps the single signed-in UserAccount, restoring it from user.json when the class first loads.
 * That file is rewritten after login and after any credits or subscription change, and each change
 * is dispatched through the app broadcaster so other screens can react. requireUser either hands
 * back the current account or shows the sign-up form and parks the callback until onLogin runs.
 * Preferences live in a per-user directory named after the userId.
 */
package com.beltatra.studio.user;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.auth.SignUpWindow;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.util.FilePropertyMap;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.membership.Subscription;

import java.math.BigDecimal;

/**
 * UserManager is a singleton class holding information on the status of the currently logged in
 * user and their details.
 */
public class UserManager
{
    /**
     * Created eagerly, so the saved profile is read the first time the class is used.
     */
    private static final UserManager INSTANCE = new UserManager();

    private UserAccount currentUser;
    private final String userFile = FileUtil.getFilesPath("user.json");

    /**
     * Holds at most one waiting callback: a second requireUser while signed out replaces the
     * first, and onLogin clears it after use.
     */
    private UserCallback pendingCallback;

    private UserManager()
    {
        // Restore the user profile if available
        try {
            // A null result means no saved profile and leaves currentUser null. Any failure while
            // reading or parsing deletes the file, so the next start begins signed out.
            String json = FileUtil.readString(userFile, "UTF8");
            if (json != null) {
                PropertyBag pb = Json.fromJson(json);
                currentUser = new UserAccount(pb);
                initPrefs();
            }
        } catch (Exception ex) {
            FileUtil.deleteFile(userFile);
        }
    }

    /**
     * Requires currentUser to be set, since the directory is derived from its userId.
     */
    private void initPrefs() {
        String userDir = getUserDir();

        FileUtil.makeDirs(userDir);

        currentUser.prefs = new FilePropertyMap(userDir + "prefs.json");
        // Saving immediately creates the prefs file in the new directory.
        currentUser.prefs.save();
    }

    public static UserManager getInstance()
    {
        return INSTANCE;
    }

    public UserAccount onLogin(PropertyBag authInfo) {
        currentUser = new UserAccount(authInfo);

        // Prefs are attached before the profile is written and broadcast, so listeners and the
        // callback receive an account whose preference methods work.
        initPrefs();

        // Persist the login as a user profile
        FileUtil.writeString(Json.toJson(currentUser), userFile, "UTF8");

        // Broadcast the new login
        BeltatraApp.get().mBroadcaster.dispatch(10100, UserManager.this, currentUser);

        if (pendingCallback != null) {
            pendingCallback.onUserReady(currentUser);
        }
        // Cleared even when no callback was waiting, so a later login never fires a stale one.
        pendingCallback = null;
        return currentUser;
    }

    // Returns the per-user files directory
    public String getUserDir() {
        // For userId "42" this is the files path for "42/", which initPrefs then creates.
        return FileUtil.getFilesPath(currentUser.userId + "/");
    }

    // Work out if there's a user present, execute or start the login flow
    public void requireUser(int messageRes, final UserCallback callback) {
        // When nobody is signed in, the callback runs later from onLogin; otherwise it runs
        // synchronously here.
        if (currentUser == null) {
            pendingCallback = callback;
            SignUpWindow signup = new SignUpWindow(StringUtil.getResourceString(messageRes), false);
            WindowManager.get().presentWindowAsForm(signup, false);
        } else {
            callback.onUserReady(currentUser);
        }
    }

    public void setSubscription(Subscription subscription) {
        // Does nothing while signed out; otherwise the whole profile, including the new value, is
        // rewritten to user.json.
        if (currentUser != null) {
            currentUser.subscription = subscription;
            FileUtil.writeString(Json.toJson(currentUser), userFile, "UTF8");

            // Broadcast the update
            BeltatraApp.get().mBroadcaster.dispatch(10105, UserManager.this, subscription);
        }
    }

    public void setCredits(BigDecimal newValue) {
        if (currentUser != null) {
            currentUser.credits = newValue;
            FileUtil.writeString(Json.toJson(currentUser), userFile, "UTF8");

            // Broadcast the update
            BeltatraApp.get().mBroadcaster.dispatch(10104, UserManager.this, newValue);
        }
    }

    public UserAccount getCurrentUser() {
        return currentUser;
    }

    void logout() {
        // The sign-out event is sent before currentUser is cleared because it needs the userId.
        // Only user.json is deleted; the per-user prefs directory stays on disk.
        EventBus.EventBuilder event = EventBus.begin(AnalyticsEvent.signedOut);
        event.put("user_id", currentUser.userId);
        event.send();
        currentUser = null;
        FileUtil.deleteFile(userFile);
        BeltatraApp.get().mBroadcaster.dispatch(10101, this, null);
    }

    /**
     * Implemented by callers of requireUser to continue once an account exists.
     */
    public interface UserCallback {
        public void onUserReady(UserAccount user);
    }
}

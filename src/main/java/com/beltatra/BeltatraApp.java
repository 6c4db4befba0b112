/*
 * Starts the app by chaining asynchronous requests: device setup, then lookbooks, feed photos and
 * offers. Each success callback starts the next step, and any error shows an alert whose button
 * restarts setup. A private state moves from START to SETUP, set in requestOffers, and then to
 * RUNNING, set in onSplashDown, which builds the home window once and removes the splash. Settings
 * are kept in a JSON file that loadSettings opens lazily, and both launch and setPushToken call it
 * before touching mSettings.
 */
package com.beltatra;

import androidx.annotation.Keep;

import com.beltatra.analytics.AppsFlyerTracker;
import com.beltatra.analytics.CrashlyticsTracker;
import com.beltatra.analytics.FacebookTracker;
import com.beltatra.analytics.FirebaseTracker;
import com.beltatra.analytics.MixpanelTracker;
import com.beltatra.app.setup.DeviceSetup;
import com.beltatra.auth.FacebookLogin;
import com.beltatra.feed.FeedLoader;
import com.beltatra.feed.FeedPhoto;
import com.beltatra.home.HomeWindow;
import com.beltatra.home.ModuleListWindow;
import com.beltatra.industry.IndustryList;
import com.beltatra.order.message.MessageResult;
import com.beltatra.presto.Presto;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.util.FilePropertyMap;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.RevealWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.marketing.Offers;
import com.beltatra.studio.marketing.OffersFetcher;
import com.beltatra.studio.marketing.coupon.Coupon;
import com.beltatra.studio.marketing.tutorial.OnboardModule;
import com.beltatra.studio.notification.NotificationSync;
import com.beltatra.studio.project.design.DesignLibrary;
import com.beltatra.studio.project.enhancement.EnhancementCatalog;
import com.beltatra.studio.project.lookbook.LookbookLoader;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.math.BigDecimal;

@Keep
public class BeltatraApp extends Presto{
	/**
	 * The states are ordered integers, so requestSetup and setPushToken can compare them with <
	 * and >=.
	 */
	private static final int START = 0, SETUP = 1, RUNNING = 2;
	
	public BeltatraApp() {
		mIsBusinessApp = true;
		mState = START;
	}

	private void failedToStart(String message) {
		AlertWindow.Builder builder = new AlertWindow.Builder();
		builder.setMessage(message);
		builder.addButtonRes(R.string.button_tryagain, 10000);
		// Any button press calls requestSetup again, which resends device setup only while the
		// state is still START and otherwise goes straight to onSplashDown.
		builder.show(new AlertWindow.AlertCallback() {
			@Override
			public void onButtonClick(AlertWindow window, int index) {
				requestSetup();
			}
		});
	}

	public static BeltatraApp get() {
		// The cast throws ClassCastException if the shared Presto instance is not a BeltatraApp.
		return (BeltatraApp)Presto.mgInstance;
	}

	private void loadSettings() {
		// The null guard lets setPushToken and launch both call this, in either order, and share
		// one map.
		if(mSettings == null) {
			mSettings = new FilePropertyMap(FileUtil.getFilesPath("settings.json"));
			mDeviceId = mSettings.getInt("deviceId");
			mPushToken = mSettings.getString("pushToken");
		}
	}
	
	private void onSplashDown() {
		// Only the first call in SETUP builds the UI and moves to RUNNING; later calls skip to the
		// onboarding check.
		if(mState == SETUP) {
			WindowManager manager = WindowManager.get();
			// The window tree is built once, with the reveal window as root and controller and the
			// home window as its content. The module list is passed to both the home window and
			// the reveal window.
			if(mHomeWindow == null) {
				ModuleListWindow mainWindow = new ModuleListWindow();
				mHomeWindow = new HomeWindow(mainWindow);
				RevealWindow reveal = new RevealWindow(mainWindow, null);
				manager.setRevealController(reveal);
				manager.setRootWindow(reveal);
				reveal.setContent(mHomeWindow);
			}
			mHomeWindow.updateBadge();
			if(mSplashWindow != null) {
				manager.removeWindow(mSplashWindow);
				mSplashWindow = null;
			}
			mState = RUNNING;
		}
		// Onboarding runs only for signed-out users who have not been onboarded; the flag is saved
		// before the module runs, so later calls skip it.
		if(UserManager.getInstance().getCurrentUser() == null && !mSettings.getBoolean("onboarded")) {
			mSettings.putBoolean("onboarded", true);
			mSettings.save();
			new OnboardModule().execute(false);
		}
	}

	private void requestFeedPhotos() {
		FeedLoader loader = new FeedLoader();
		loader.load(new FeedLoader.FeedLoadCallback() {
			@Override
			public void onLoaded() {
				requestOffers();
			}

			@Override
			public void onError(String message) {
				failedToStart(message);
			}
		});
	}

	private void requestLookbooks() {
		LookbookLoader loader = new LookbookLoader();
		loader.load(new LookbookLoader.LoadCallback() {
			@Override
			public void onSuccess() {
				requestFeedPhotos();
			}

			@Override
			public void onError(String message) {
				failedToStart(message);
			}
		});
	}
	
	private void requestOffers() {
		// SETUP is set here even without a user, so setPushToken starts syncing from this point. A
		// failure in lookbooks or feed photos leaves the state at START, so a retry resends device
		// setup.
		mState = SETUP;
		// Offers are fetched only for a signed-in user; otherwise startup finishes at once.
		if(UserManager.getInstance().getCurrentUser() != null) {
			OffersFetcher fetcher = new OffersFetcher();
			fetcher.fetchOffers(new OffersFetcher.OffersListener() {
				@Override
				public void onOffersLoaded() {
					onSplashDown();
				}

				@Override
				public void onOffersError(String message) {
					failedToStart(message);
				}
			});
		} else {
			onSplashDown();
		}
	}
	
	private void requestSetup() {
		if(mState < SETUP) {
			DeviceSetup deviceSetup = new DeviceSetup();
			deviceSetup.send(false, new DeviceSetup.SetupCallback() {
				@Override
				public void onSuccess(PropertyBag result) {
					mMembershipEnabled = result.getBooleanOr("membershipEnabled", false);
					// The integer limitReward becomes the credit amount, for example 5 becomes
					// BigDecimal 5.
					mOffers.setCredits(BigDecimal.valueOf(result.getInt("limitReward")));
					mOffers.setCoupon(new Coupon(result.getBag("promotion")));
					mOffers.setFreeOrdersRemaining(result.getInt("freeOrdersRemaining"));
					mOffers.onFreeOrdersChanged(result.getInt("maxInflightOrders"));
					// The device id is written to settings at once, so loadSettings reads it on
					// the next launch.
					mDeviceId = result.getBag("device").getInt("id");
					mSettings.putInt("deviceId", mDeviceId);
					mSettings.save();
					mOrderPhotoUrl = result.getString("imgBaseUrl");
					UserAccount user = UserManager.getInstance().getCurrentUser();
					if(user != null)
						user.updateFrom(result.getBag("user"));
					// Resumes the chain at the first resource still null, skipping any step whose
					// data is already present.
					if(mDesignLibrary == null)
						requestLookbooks();
					else if(mFeedPhotos == null)
						requestFeedPhotos();
					else
						requestOffers();
				}

				@Override
				public void onError(String message) {
					failedToStart(message);
				}
			});
		} else
			onSplashDown();
	}

	@Override
	public void applicationDidFinishLaunching() {
		super.applicationDidFinishLaunching();
		Log2.logInfo("Nimbo is starting.");
		loadSettings();
		mIndustries = new IndustryList();
		mEnhancementCollection = new EnhancementCatalog();
		// Registers this app so broadcaster messages reach listenToMessage.
		mBroadcaster.addListener(this);
		mOffers = new Offers();
		mFacebookLogin = new FacebookLogin();
		
		// The trackers are constructed without keeping references here.
		new MixpanelTracker();
		new FacebookTracker();
		new FirebaseTracker();
		new AppsFlyerTracker();
		new CrashlyticsTracker();

		// Starts the setup chain; while it runs the state stays START.
		requestSetup();
	}

	@Override
	public void applicationWillEnterForeground() {
		Log2.logInfo("Nimbo is entering the foreground.");
	}
	
	@Override
	public void applicationWillResignActive() {
		Log2.logInfo("Nimbo is deactivating.");
	}
	
	@Override
	public void applicationWillShutdown() {
		// Broadcasts to listeners and flushes queued events before the base class shuts down.
		mBroadcaster.dispatch(10001, null, null);
		EventBus.getInstance().flushAll();
		super.applicationWillShutdown();
	}

	public boolean isBusinessApp() {
		return mIsBusinessApp;
	}
	
	@Override
	public void listenToMessage(int messageId, Object sender, Object userData) {
		super.listenToMessage(messageId, sender, userData);
		// message 2 signals low memory
		if(messageId == 2)
			Log2.logDebug("LOW MEMORY WARNING");
	}
	
	public void setPushToken(String pushToken) {
		// A push token can arrive before launch, so the settings are loaded here first.
		loadSettings();

		mPushToken = pushToken;
		mSettings.putString("pushToken", pushToken);
		mSettings.save();
		EventBus.getInstance().dispatchByName(pushToken);
		// Before setup reaches SETUP the token is only stored; syncing starts once setup has
		// progressed.
		if(mState >= SETUP)
			new NotificationSync().sync();
	}

	public DesignLibrary mDesignLibrary;
	public ObjectList<FeedPhoto> mFeedPhotos;
	public IndustryList mIndustries;
	public EnhancementCatalog mEnhancementCollection;
	private final boolean mIsBusinessApp;
	public boolean mMembershipEnabled;
	public String mOrderPhotoUrl;
	public Offers mOffers;
	public String mPushToken;
	public FilePropertyMap mSettings;
	private int mState;
	public FacebookLogin mFacebookLogin;
	public HomeWindow mHomeWindow;
	public String mRecentOrderPhotoUrl;
	public int mDeviceId;

	public MessageResult mStartMessage;
}

package com.lordatra.freezone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.lordatra.freezone.applist.AppListCache;
import com.lordatra.freezone.interfaces.SmiResultListener;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.R;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.internal.SmiVpnListener;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.sdcontrol.SdSettings;
import com.lordatra.smi.sdcontrol.SmiResultStore;
import com.lordatra.smi.sync2.StringCipher;
import com.lordatra.smi.util.SharedPreferencesStore;
import com.google.gson.Gson;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * FreeZone Manager class
 */
public final class FreeZoneManager implements SdStateChangeListener {

	private static String logTag = "[dmi]DmiFzEngine";

	/**
	 * Substituted into the default description strings: the name of the app whose session starts
	 * (openApp, startSession), empty before the first.
	 */
	public static String appName = "";

	private static FreeZoneManager instance;

	private AppModel currentApp;
	private String packageName;
	private String sponsorLink;
	private String currentLink;
	private List<AppModel> appList;

	private String appId;

	private String userName;

	private SmiResultListener pendingCallback = null;

	private SmiResultListener limitCallback = null;

	/**
	 * Method to get the app from applist based on the app link
	 * @param apps - apps to search
	 * @param link - app link to be searched
	 * @return - matching app, or null
	 */
	public static AppModel findAppByLink(List<AppModel> apps, String link){

		// Matching is case-insensitive and the first match wins; a null list gives null.
		if (apps != null) {
			for (AppModel app : apps) {
				if (app.getWebLink().equalsIgnoreCase(link)) {
					return app;
				}
			}
		}
		return null;
	}

	/**
	 * Whether the Given list of apps are same or not.
	 *
	 * @param list1
	 * @param list2
	 * @return true if same, false if not same.
	 */
	public static boolean sameAppList(List<AppModel> list1, List<AppModel> list2) {

		boolean result = false;
		// Order does not matter, and each app in list1 needs only some match in list2, so [A, A,
		// B] equals [A, B, B]. Only the five compared fields count.
		if (list1.size() == list2.size()) {
			for (AppModel app1 : list1) {
				boolean found = false;
				for (AppModel app2 : list2) {

					if (app1.getAppId().equalsIgnoreCase(app2.getAppId())
							&& app1.getName().equalsIgnoreCase(app2.getName())
							&& app1.getStoreLink().equalsIgnoreCase(app2.getStoreLink())
							&& app1.getImageLink().equalsIgnoreCase(app2.getImageLink())
							&& app1.getCategory().equalsIgnoreCase(app2.getCategory())) {
						found = true;
					}

					if (found) {
						break;
					}
				}

				if (!found) {
					return false;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * Store next App fetch time, one day from now
	 */
	public static void updateAppFetchTime() {

		long millis = System.currentTimeMillis();
		// 86,400,000 ms is 24 hours; the stored value is the next due time, not the last fetch.
		long interval = 86400000L;

		SharedPreferencesStore.putLong("freeZoneAppFetchTime", millis + interval);
	}

	/**
	 * Check whether App fetching is due or not
	 *
	 * @return
	 */
	public static boolean isAppFetchDue() {

		// With nothing stored, the default of 0 makes the first check due.
		long fetchTime = SharedPreferencesStore.getLong("freeZoneAppFetchTime", 0L);
		return System.currentTimeMillis() > fetchTime;
	}

	/**
	 * Reset the Sponsored data if needed
	 */
	public static void resetSponsoredDataIfNeeded() {

		// Does nothing unless sponsored data is currently held.
		if (NetworkUtils.hasSponsoredData()) {
			Log.i(logTag, "Reset Sponsored Data");
			FreeZoneManager.resetSdState();
			SmiResultStore.clearStored(SmiController.getInstance().getContext());
		}
	}

	/**
	 * Get Singleton instance of FreeZoneManager
	 *
	 * @return
	 */
	public static FreeZoneManager getInstance() {

		// Created lazily; the listener registrations and clearPending run only on the first call.
		// SmiController's context must already be set, because the constructor reads it.
		if (instance == null) {
			instance = new FreeZoneManager();
			SmiController.getInstance().addListener(instance);
			NetworkUtils.registerListener(instance);

			SmiController.getInstance().clearPending();
		}

		return instance;
	}

	/**
	 * Method to query result for the given url
	 * @param url - URL to be queried
	 * @param type
	 * @return
	 */
	public static SmiResult queryResult(String url, String type) {

		SmiResult result = null;

		try {
			SmiController controller = SmiController.getInstance();
			SmiManager.getInstance().setPendingSync(true);
			// Returns null when connect throws or returns null.
			result = SmiManager.getInstance().connect(controller.getPackageName(),
					controller.getContext(), url, "", "", type);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Get Notification Description
	 *
	 * @return
	 */
	public static String getNotificationDescription() {

		Context context = SmiController.getInstance().getContext();
		String description = context.getString(R.string.fz_description_fup_default_notification, appName);

		int lastState = SmiVpnListener.lastState;
		// Daily-limit states replace the default text, FUP-limit states keep it, and any other
		// state takes SdSettings' message for that state.
		if (lastState == SessionState.DAILY_LIMIT.getCode() || lastState == SessionState.DAILY_LIMIT_ALT.getCode()) {
			description = context.getString(R.string.fz_description_fup_notification);
		} else if (lastState == SessionState.FUP_LIMIT.getCode() || lastState == SessionState.FUP_LIMIT_ALT.getCode()) {
			// FUP limit keeps the default description
		} else {
			description = SdSettings.getStateMessage(lastState);
		}
		return description;
	}

	/**
	 * Get Limit reached Title
	 *
	 * @return
	 */
	public static String getLimitReachedTitle() {

		Context context = SmiController.getInstance().getContext();
		String description = context.getString(R.string.fz_pop_up_title_fup_lmt_reached);

		int lastState = SmiVpnListener.lastState;
		// Only daily-limit states change the title; every other state keeps the FUP title.
		if (lastState == SessionState.DAILY_LIMIT.getCode() || lastState == SessionState.DAILY_LIMIT_ALT.getCode()) {
			description = context.getString(R.string.fz_pop_up_title_daily_lmt_reached);
		}
		return description;
	}

	/**
	 * Reset Sponsored Data
	 */
	public static void resetSdState() {

		SmiResult smiResult = NetworkUtils.getSmiResult(100008);
		SmiController controller = SmiController.getInstance();
		try {
			// Failures here are printed, not thrown, so callers continue even after a partial
			// reset.
			SmiResultStore.store(smiResult);
			SmiResultStore.clearStored(controller.getContext());

			boolean isRequired = NetworkUtils.isNotifyRequired(controller.getContext(), smiResult, null);

			// Shows a notification only when NetworkUtils decides the result requires one.
			if (isRequired) {
				SmiResultStore.showNotification(controller.getContext(), SmiResultStore.NotificationType.DEFAULT,
						SdState.SD_NOT_AVAILABLE.getStatusCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get Description
	 *
	 * @return
	 */
	public static String getDefaultDescription() {

		Context context = SmiController.getInstance().getContext();
		String description = context.getString(R.string.fz_description_fup_default, appName);

		// Same state rules as getNotificationDescription, using the non-notification strings.
		int lastState = SmiVpnListener.lastState;
		if (lastState == SessionState.DAILY_LIMIT.getCode() || lastState == SessionState.DAILY_LIMIT_ALT.getCode()) {
			description = context.getString(R.string.fz_description_fup);
		} else if (lastState == SessionState.FUP_LIMIT.getCode() || lastState == SessionState.FUP_LIMIT_ALT.getCode()) {
			// FUP limit keeps the default description
		} else {
			description = SdSettings.getStateMessage(lastState);
		}
		return description;
	}

	/**
	 * Method creates and returns alert bundle
	 */
	public static Bundle createAlertBundle(String title, String message, String positiveButton, String negativeButton, int alertId) {

		Bundle bundle = new Bundle();
		bundle.putString("alert_title", title);
		bundle.putString("alert_message", message);
		bundle.putString("alert_btn_text", positiveButton);
		bundle.putString("alert_negative_btn_text", negativeButton);
		bundle.putInt("alert_id", alertId);
		return bundle;
	}

	/**
	 * Filter Apps based on category
	 * @param category
	 * @return
	 */
	public static List<AppModel> filterByCategory(String category, List<AppModel> sponsoredApps) {

		List<AppModel> appList = new ArrayList<>();
		if (sponsoredApps != null) {
			for (AppModel app : sponsoredApps) {
				// A null or empty category matches nothing; the returned list is never null.
				if (category != null && !category.isEmpty()) {
					if (category.equalsIgnoreCase(app.getCategory())) {
						appList.add(app);
					}
				}
			}
		}
		return appList;
	}

	/**
	 * Private constructor
	 */
	private FreeZoneManager() {

		String id = Settings.Secure.getString(SmiController.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// Keeps the ANDROID_ID from index 11 on; an ID shorter than 11 characters throws.
		userName = "User " + id.substring(11);
	}

	/**
	 * Set package name to {@link FreeZoneManager}
	 *
	 * @param packageName
	 */
	public final void setPackageName(String packageName) {

		this.packageName = packageName;
	}

	/**
	 * Get the package name set to {@link FreeZoneManager}
	 *
	 * @return packageName
	 */
	public final String getPackageName() {

		return packageName;
	}

	/**
	 * Set List of sponsored apps to {@link FreeZoneManager}
	 *
	 * @param appList list of sponsored apps
	 */
	public final void setAppList(List<AppModel> appList) {

		this.appList = appList;
		Gson gson = new Gson();
		String data = gson.toJson(appList);
		StringCipher cipher = StringCipher.getInstance();
		try {
			// Persists the list as encrypted JSON. An encryption failure is only printed, and the
			// in-memory and allowed lists are still updated.
			SharedPreferencesStore.putString("freeZoneAppItems", cipher.encrypt(data));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		List<String> allowedList = new ArrayList<>();
		// appList must be non-null here; the allowed list holds only app IDs.
		for (AppModel app : appList) {
			allowedList.add(app.getAppId());
		}
		SmiManager.getInstance().setAllowedList(allowedList);
	}

	/**
	 * Get List of sponsored apps set to {@link FreeZoneManager}
	 *
	 * @return sponsored apps list
	 */
	public final List<AppModel> getAppList() {

		// Falls back to the cached list while no list has been set.
		if (appList == null) {
			this.appList = AppListCache.loadCachedAppList();
		}
		return appList;
	}

	/**
	 * Open an app with given {@link AppModel}
	 *
	 * @param activity
	 * @param app
	 * @param callback
	 */
	public final void openApp(Activity activity, AppModel app, SmiResultListener callback) {

		SmiController controller = SmiController.getInstance();
		this.currentApp = app;

		String appId = app.getAppId();

		List<String> extraServices = app.getExtraServices();

		// Reopening the same app ID (case-insensitive) while the VPN is connected answers
		// SD_AVAILABLE at once. It does not restart the session or store the callback.
		if (this.appId != null && this.appId.equalsIgnoreCase(appId) && VpnStatus.isVPNConnected()) {

			SmiResult smiResult = new SmiResult();
			smiResult.setSdState(SdState.SD_AVAILABLE);

			callback.onSmiResult(smiResult);
			return;
		} else {
			this.appId = appId;
		}

		// onChange delivers the next result to this callback.
		this.pendingCallback = callback;
		controller.trackActivity(activity);

		appName = app.getName();
		SmiController.reportEvent(app.getName());
		List<String> excludeList = new ArrayList<>();

		// Web apps always exclude the host package. The two fixed packages are added only when the
		// app has no extra services and isGmsServiceDisable is false.
		if (isWebApp()) {
			if (extraServices.isEmpty() && !app.isGmsServiceDisable()) {
				excludeList.add("com.android.chrome");
				excludeList.add("com.google.android.apps.docs");
			}
			excludeList.add(packageName);
			controller.startWithExclusions(appId, excludeList);
		} else {
			// When present, extra services become the whole exclusion list; otherwise
			// isGmsServiceDisable chooses a plain restart over excluding two fixed packages.
			if (!extraServices.isEmpty()){
				controller.startWithExclusions(appId, extraServices);
			} else {
				if (app.isGmsServiceDisable()) {
					controller.restart(appId);
				} else {
					excludeList.add("com.google.android.gms");
					excludeList.add("com.google.android.apps.docs");
					controller.startWithExclusions(appId, excludeList);
				}
			}
		}
	}

	/**
	 * Start app with given {@link AppModel}
	 *
	 * @param activity
	 * @param selectedApp
	 * @param callback
	 */
	public final void startApp(Activity activity, AppModel selectedApp, SmiResultListener callback) {

		this.currentApp = selectedApp;
		// Records the app so isWebApp reflects it; start() leaves currentApp unchanged.
		startSession(activity, selectedApp.getAppId(), selectedApp.getName(), callback);
	}

	/**
	 * Start a session with given package name.
	 *
	 * @param activity    the activity
	 * @param appPackage  package name of the app to launch
	 * @param appName     name of the app
	 * @param callback    callback to get notified after session started/failed.
	 */
	public final void start(Activity activity, String appPackage, String appName, SmiResultListener callback) {

		startSession(activity, appPackage, appName, callback);
	}

	/**
	 * Set SmiResult Listener for limit reached event
	 * @param limitCallback
	 */
	public final void setLimitCallback(SmiResultListener limitCallback) {
		this.limitCallback = limitCallback;
	}

	/**
	 * Drops the limit listener of a closed screen, unless another screen has set its own since.
	 */
	public final void clearLimitCallback(SmiResultListener limitCallback) {
		if (this.limitCallback == limitCallback) {
			this.limitCallback = null;
		}
	}

	/**
	 * Start a session
	 */
	private void startSession(Activity activity, String appPackage, String appName, SmiResultListener callback) {

		// onChange hands only the first result to this callback, then clears it.
		this.pendingCallback = callback;

		SmiController controller = SmiController.getInstance();
		this.appId = appPackage;

		try {
			// An init failure is printed and startup continues.
			SmiIntentService.init(controller.getPackageName(), null, activity, controller.getNotificationIcon(), false, null, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// An icon of -1 leaves SmiManager's current icon unchanged.
		if (controller.getNotificationIcon() != -1) {
			SmiManager.getInstance().setNotificationIcon(controller.getNotificationIcon());
		}

		FreeZoneManager.appName = appName;
		SmiController.reportEvent(appName);

		// Pending sync is turned off only when the host's own package is launched; appPackage must
		// be non-null.
		if (appPackage.equalsIgnoreCase(packageName)) {
			SmiManager.getInstance().setPendingSync(false);
		} else {
			SmiManager.getInstance().setPendingSync(true);
		}

		controller.registerCallbacks();
		SmiManager.getInstance().registerReceiver();
		SmiManager.getInstance().init(controller.getContext(), controller.getNotificationIcon(), false, appPackage);
	}

	/**
	 * Get current app link
	 *
	 * @return
	 */
	public final String getCurrentLink() {

		return currentLink;
	}

	/**
	 * Set current app link
	 *
	 * @param currentLink
	 */
	public final void setCurrentLink(String currentLink) {

		this.currentLink = currentLink;
	}

	/** True while one of the app's activities is in the foreground. */
	public final boolean isAppInForeground() {
		return SmiManager.getInstance().inForeground;
	}

	/**
	 * Whether the current app is a web app or not.
	 *
	 * @return true if yes, false otherwise.
	 */
	public final boolean isWebApp() {

		// False until an app has been set through openApp or startApp.
		return currentApp != null && currentApp.getType().equalsIgnoreCase("web");
	}

	/**
	 * Get the user name derived from the device id
	 *
	 * @return
	 */
	public final String getUserName() {

		return userName;
	}

	/**
	 * Resolve the given url using FreeZone
	 * @param url
	 * @return
	 */
	public final String resolveUrl(String url) {

		try {
			SmiController controller = SmiController.getInstance();
			SmiManager.getInstance().setPendingSync(true);
			// Uses the appId from the latest openApp or session start; on any failure the input
			// url is returned unchanged.
			SmiResult result = SmiManager.getInstance().connect(controller.getPackageName(), controller.getContext(), url , "", "", appId);
			url = result.getUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Set the sponsored link.
	 *
	 * @param sponsorLink
	 */
	public final void setSponsorLink(String sponsorLink) {

		this.sponsorLink = sponsorLink;
	}

	/**
	 * Get the sponsored link.
	 *
	 * @return
	 */
	public final String getSponsorLink() {

		return sponsorLink;
	}

	 @Override
    public final void onChange(SmiResult smiResult) {

		if (smiResult != null) {
			Log.i(logTag, "onChange(): " + smiResult.getSdState());
			// The pending callback fires for one result only; then monitoring is disabled and the
			// callback is cleared.
			if (pendingCallback != null) {
				pendingCallback.onSmiResult(smiResult);
				SmiController.getInstance().disableMonitoring();
				pendingCallback = null;
			}

			if (smiResult.getSdState() == SdState.SD_AVAILABLE && NetworkUtils.isSdAvailable()) {
				SmiManager.getInstance().setPendingSync(false);
			}

            SdReason reason = smiResult.getSdReason();
            // Limit results clear the stored results and reach limitCallback every time, because
            // it is never cleared here (only by the screen that set it, when it closes).
            if (reason == SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED ||
                    reason == SdReason.SD_NOT_AVAILABLE_PROMOTION_LIMIT_EXCEEDED) {

                SmiResultStore.clearStored(SmiController.getInstance().getContext());
                if (limitCallback != null) {
                    limitCallback.onSmiResult(smiResult);
                }
            }
		}
    }
}

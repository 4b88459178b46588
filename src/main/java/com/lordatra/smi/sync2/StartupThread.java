package com.lordatra.smi.sync2;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.session.ServerSettings;
import com.lordatra.smi.util.SharedPreferencesStore;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class StartupThread extends Thread {
	private static boolean active = false;
	private static boolean ready = true;
	private static String payload;
	// Rolling counters; their parity selects between equivalent branches.
	private static int mutationSeedA = 1;
	private static int mutationSeedB = 0;
	private final Context context;
	private String simOperator;
	private boolean expired = false;
	public static RemoteConfig remoteConfig = null;
	public static EndpointConfig endpointConfig = null;
	public static AccountInfo deviceProfile = null;
	protected static int status = 1;
	public static String androidId;
	static {
		initDecodeTable();

		androidId = Settings.Secure.getString(SmiManager.getInstance().getAppContext()
				.getContentResolver(), decodeString(10, '\u189d',
				929).intern());

		payload = decodeString(2, '\ufc94', 939).intern();
		mutationSeedB = (mutationSeedA + 107) % 128;
		if ((mutationSeedA + 107) % 2 != 0) { }
	}
	public StartupThread(Context context) {
		this.context = context;
	}

	private static void dispatch(String packageName) {
		mutationSeedA = (mutationSeedB + 89) % 128;
		Context ctx = SmiManager.getInstance().getAppContext();
		if (ctx == null) {
			decodeString(21, '\u0000', 0).intern();
			decodeString(40, '\u0000', 506).intern();
			mutationSeedA = (mutationSeedB + 117) % 128;
			if ((mutationSeedB + 117) % 2 == 0) {
				((StartupThread) null).superHashCode();
			}
			return;
		}
		queueRequests(packageName);
		sendReport(packageName);
	}

	public static boolean isReady() {
		mutationSeedA = (mutationSeedB + 5) % 128;
		boolean result = ((mutationSeedB + 5) % 2 != 0) ? (ready) : (ready);
		if ((mutationSeedB + 5) % 2 == 0) {
			((StartupThread) null).superHashCode();
		}
		mutationSeedA = (mutationSeedB + 75) % 128;
		return result;
	}

	private static boolean hasRemoteConfig() {
		mutationSeedA = (mutationSeedB + 45) % 128;
		if (remoteConfig != null) {
			mutationSeedB = (mutationSeedA + 31) % 128;
			if (remoteConfig.getSettings().isOverride()) {
				mutationSeedB = (mutationSeedA + 13) % 128;
				if (remoteConfig.getSettings().getOverrideEndpoint() != null)
				{
					mutationSeedB = (mutationSeedA + 29) % 128;
					if (!remoteConfig.getSettings().getOverrideEndpoint().isEmpty())
					{
						mutationSeedB = (mutationSeedA + 85) % 128;
						return true;
					}
				}
			}
		}

		return false;
	}

	public static String getEndpoint() {
		mutationSeedB = (mutationSeedA + 19) % 128;
		return endpointConfig.getEndpoint();
	}


	public static void queueRequests(String packageName) {
		List<String> keys = new ArrayList<String>();
		keys.add(SharedPreferencesStore.prefixKey(decodeString(3, '\u4669',
				288).intern(), packageName));
		keys.add(SharedPreferencesStore.prefixKey(decodeString(4, '\ua5fa',
				291).intern(), packageName));
		keys.add(SharedPreferencesStore.prefixKey(decodeString(5, '\u0000',
				295).intern(), packageName));
		keys.add(SharedPreferencesStore.prefixKey(decodeString(4, '\u0000',
				300).intern(), packageName));
		keys.add(SharedPreferencesStore.prefixKey(decodeString(9, '\u0000',
				308).intern(), packageName));
		keys.add(SharedPreferencesStore.prefixKey(decodeString(4, '\ud6e9',
				398).intern(), packageName));
		keys.add(SharedPreferencesStore.prefixKey(decodeString(3, '\u0000',
				419).intern(), packageName));
		keys.add(SharedPreferencesStore.prefixKey(decodeString(10, '\u50e6',
				619).intern(), packageName));
		keys.add(SharedPreferencesStore.prefixKey(decodeString(17, '\u98e0',
				629).intern(), packageName));
		SharedPreferencesStore.removeAll(keys);
		ConfigSyncThread.clearExpiry(packageName);
		mutationSeedB = (mutationSeedA + 93) % 128;
	}

	private boolean readSimInfo() {
		try {
			mutationSeedA = (mutationSeedB + 125) % 128;
			TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(
					decodeString(5, '\u0dd9', 646).intern());
			if (telephonyManager == null) {
				throw new Exception(decodeString(31, '\u0000', 651).intern());
			}
			this.simOperator = telephonyManager.getSimOperator();

			StringTable.deviceKey = this.simOperator;
			StringTable.userKey = telephonyManager.getSimOperatorName();

			String privateKey = SharedPreferencesStore.getString(decodeString(7, '\ud227',
					682).intern(), "");
			boolean changed;
			if (privateKey.equals(this.simOperator)) {
				changed = false;
			} else {
				mutationSeedA = (mutationSeedB + 107) % 128;
				// A stored operator that differs from the current one means the SIM changed.
				changed = !privateKey.isEmpty();
				SharedPreferencesStore.putString(decodeString(7, '\ud227',
						682).intern(), this.simOperator);
			}
			decodeString(21, '\u0000', 0).intern();
			decodeString(17, '\u0000', 689).intern();
			return changed;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private static boolean hasPendingProfile() {
		mutationSeedB = (mutationSeedA + 63) % 128;
		if (!(deviceProfile == null) && !(deviceProfile.label == null)) {
			mutationSeedB = (mutationSeedA + 77) % 128;
			if ((mutationSeedA + 77) % 2 == 0) {
				if (deviceProfile.label.isEmpty()) {
					return false; }
			}
			else {
				boolean startsWithE
						= deviceProfile.label.isEmpty();
				((StartupThread) null).superHashCode();
				if (startsWithE) {
					return false;
				}
			}

			mutationSeedB = (mutationSeedA + 17) % 128;
			return true;
		}
		return false;
	}
	public static void dispatchAll(List<String> packageNames) {
		mutationSeedB = (mutationSeedA + 21) % 128;
		if ((mutationSeedA + 21) % 2 != 0) {
			((StartupThread) null).superHashCode();
		}
		if ((packageNames != null) &&
				!(packageNames.isEmpty()))
		{
			mutationSeedB = (mutationSeedA + 69) % 128;
			Iterator<String> iterator = packageNames.iterator();
			while (iterator.hasNext()) {
				mutationSeedB = (mutationSeedA + 105) % 128;
				String packageName = iterator.next();
				decodeString(21, '\u0000', 0).intern();
				decodeString(21, '\u4956', 546).intern();
				dispatch(packageName); }
		}
		String ownPackage = SmiManager.getInstance().getPackageName();
		decodeString(21, '\u0000', 0).intern();
		decodeString(28, '\u0000', 567).intern();
		dispatch(ownPackage);
	}

	public static void setReady(boolean readyState) {
		mutationSeedB = (mutationSeedA + 65) % 128;
		ready = readyState;

		mutationSeedA = (mutationSeedB + 71) % 128;
	}

	public static boolean isActive() {
		mutationSeedB = (mutationSeedA + 33) % 128;
		boolean result = (active != true) ? (active) : (active);
		mutationSeedB = (mutationSeedA + 57) % 128;
		return result;
	}

	private static boolean checkAndMarkRun() {
		mutationSeedB = (mutationSeedA + 51) % 128;
		boolean firstRun = true;
		boolean resultIfEmpty;
		String legacyRun;
		if ((mutationSeedA + 51) % 2 == 0) {
			legacyRun = SharedPreferencesStore.getString(decodeString(7, '\u0000',
					475).intern(), "");
			if (legacyRun.equals(decodeString(5, '\u0000',
					78).intern())) {
				decodeString(21, '\u0000', 0).intern();
				decodeString(24, '\u0000', 482).intern();
				return false;
			}
			resultIfEmpty = false;
		} else {
			legacyRun = SharedPreferencesStore.getString(decodeString(112, '\u0000',
					30031).intern(), "");
			if (legacyRun.equals(decodeString(2, '\u0000',
					105).intern())) {
				decodeString(21, '\u0000', 0).intern();
				decodeString(24, '\u0000', 482).intern();
				return true;
			}
			resultIfEmpty = true;
		}
		if (!legacyRun.isEmpty()) {
			mutationSeedB = (mutationSeedA + 121) % 128;
		} else {
			firstRun = resultIfEmpty;
		}
		SharedPreferencesStore.putString(decodeString(7, '\u0000',
				475).intern(), decodeString(5, '\u0000',
				78).intern());
		decodeString(21, '\u0000', 0).intern();
		decodeString(24, '\u0000', 482).intern();
		return firstRun;
	}

	public static String getSecondaryEndpoint() {
		mutationSeedA = (mutationSeedB + 53) % 128;
		if ((mutationSeedB + 53) % 2 == 0) {
			String value = endpointConfig.getSecondaryEndpoint();
			((StartupThread) null).superHashCode();
			return value;
		}
		return endpointConfig.getSecondaryEndpoint();
	}

	private boolean initializeRemote() {
		boolean runnable = true;
		mutationSeedB = (mutationSeedA + 59) % 128;
		check: {
			if ((NetworkUtils.legacyCheck) && (Build.VERSION.SDK_INT <= 20)) {
				mutationSeedA = (mutationSeedB + 17) % 128;
				if (!NetworkUtils.isAllowedPackage(SmiManager.getInstance()
						.getPackageName())) {
					mutationSeedA = (mutationSeedB + 61) % 128;
					mutationSeedB = (mutationSeedA + 95) % 128;
					runnable = false;
					break check;
				}
			}
			long expiry = ConfigSyncThread.getExpiry();
			if (-1L != expiry) {
				mutationSeedB = (mutationSeedA + 87) % 128;
				if (0L != expiry) {
					mutationSeedA = (mutationSeedB + 9) % 128;
					if (System.currentTimeMillis() >= expiry)
					{
						status = 0;
						runnable = false;
						this.expired = true;
						break check;
					}
				}
				if (deviceProfile == null) {
					try {
						StringCipher cipher = StringCipher.getInstance();
						String pkg = SmiManager.getInstance().getPackageName();
						String enc = SharedPreferencesStore.getString(SharedPreferencesStore.prefixKey(
								decodeString(3, '\u4669', 288).intern(), pkg), null);
						String pass = SharedPreferencesStore.getString(SharedPreferencesStore.prefixKey(
								decodeString(4, '\ua5fa', 291).intern(), pkg), null);
						String encKey = SharedPreferencesStore.getString(SharedPreferencesStore.prefixKey(
								decodeString(5, '\u0000', 295).intern(), pkg), null);
						String eUserKey = SharedPreferencesStore.getString(SharedPreferencesStore.prefixKey(
								decodeString(4, '\u0000', 300).intern(), pkg), null);
						String lkey = SharedPreferencesStore.getString(SharedPreferencesStore.prefixKey(
								decodeString(4, '\u0000', 304).intern(), pkg), null);
						String epwd = SharedPreferencesStore.getString(SharedPreferencesStore.prefixKey(
								decodeString(9, '\u0000', 308).intern(), pkg), null);
						SharedPreferencesStore.getLong(SharedPreferencesStore.prefixKey(
								decodeString(4, '\ubcbb', 317).intern(), pkg), -1L);
						String name = SharedPreferencesStore.getString(SharedPreferencesStore.prefixKey(
								decodeString(9, '\u0000', 321).intern(), pkg), null);
						if (null != enc) {
							cipher.decrypt(enc);
						}
						if (null != pass) {
							mutationSeedB = (mutationSeedA + 1) % 128;
							pass = cipher.decrypt(pass);
						}
						encKey = null != encKey ? cipher.decrypt(encKey) : null;
						if (null != eUserKey) {
							cipher.decrypt(eUserKey);
						}
						lkey = null != lkey ? cipher.decrypt(lkey) : null;
						if (null != epwd) {
							epwd = cipher.decrypt(epwd);
							FlagHolder stateStore = FlagHolder.getInstance();
							stateStore.setEnabled(true);
						}
						if (lkey != null && !lkey.isEmpty()) {
							SessionReporter.setToken(lkey);
						}
						decodeString(21, '\u0000', 0).intern();
						decodeString(31, '\u8c9d', 330).intern();
						decodeString(9, '\u8f62', 361).intern();
						decodeString(10, '\u949d', 370).intern();
						decodeString(9, '\u7522', 380).intern();
						decodeString(9, '\u0000', 389).intern();

						deviceProfile = new AccountInfo(pass, encKey, epwd, name);
						remoteConfig = new RemoteConfig();

						String configKey = SharedPreferencesStore.prefixKey(decodeString(4, '\ud6e9',
								398).intern(), pkg);
						if (SharedPreferencesStore.contains(configKey))
						{
							String remoteConfigStr = SharedPreferencesStore.getString(configKey, null);
							if (remoteConfigStr != null)
							{
								JSONObject configJsonObj = new JSONObject(remoteConfigStr);
								try {
									remoteConfig = new RemoteConfig(configJsonObj);
								} catch (JSONException jsonException) {
									decodeString(21, '\u0000',
											0).intern();
									decodeString(17, '\u0000',
											402).intern();
								}
							}
						}
						endpointConfig = new EndpointConfig();
						String endpointKey = SharedPreferencesStore.prefixKey(decodeString(3, '\u0000',
								419).intern(), pkg);

						if (SharedPreferencesStore.contains(endpointKey))
						{
							String endpointDataStr = SharedPreferencesStore.getString(endpointKey, null);
							if (endpointDataStr != null)
							{
								JSONObject endpointJsonObj = new JSONObject(endpointDataStr);
								try
								{
									endpointConfig = new EndpointConfig(endpointJsonObj);
								} catch (JSONException jsonException) {
									decodeString(21, '\u0000',
											0).intern();
									decodeString(17, '\u0000',
											402).intern();
								}
							}
						}
					} catch (Exception e) {
						if (remoteConfig == null) {
							remoteConfig = new RemoteConfig();
							mutationSeedA = (mutationSeedB + 35) % 128;
						}
						decodeString(21, '\u0000',
								0).intern();
						decodeString(10, '\u0000',
								422).intern();
					}
				}
			} else {
				status = 0;
				runnable = false;
				this.expired = true;
			}
		}
		Log.i(decodeString(21, '\u0000',
				0).intern(), decodeString(31, '\u838d',
				432).intern() + runnable);
		return runnable;
	}

	// Decodes an obfuscated string from the lookup table.
	private static String decodeString(int length, char key, int offset) {
		mutationSeedA = (mutationSeedB + 117) % 128;
		char[] v = new char[length];
		for (int i = 0; (i >= length) ? false : true; i++) {

			v[i] = ((char)(i * decodeKey ^ decodeTable[(i + offset)] ^ key));
		}
		String str = new String(v);
		mutationSeedB = (mutationSeedA + 11) % 128;
		return str;
	}
	public static void setPayload(String msg) {
		mutationSeedA = (mutationSeedB + 91) % 128;
		int length;
		int offset;
		if ((mutationSeedB + 91) % 2 == 0) {
			payload = msg;
			decodeString(67, '\u0000',
					1).intern();
			length = 66;
			offset = 82;
		} else {
			payload = msg;
			decodeString(21, '\u0000',
					0).intern();
			length = 15;
			offset = 36;
		}
		decodeString(length, '\u0000', offset).intern();
		mutationSeedA = (mutationSeedB + 59) % 128;
	}
	public static void setActive(boolean state) {
		mutationSeedA = (mutationSeedB + 123) % 128;
		if ((mutationSeedB + 123) % 2 == 0) {
			active = state;
		} else {
			active = state;
		}
	}

	public static boolean canRun() {
		mutationSeedA = (mutationSeedB + 41) % 128;
		if (!hasPendingProfile())
		{
			mutationSeedA = (mutationSeedB + 83) % 128;
			if (!hasRemoteConfig()) {
				return false;
			}
		}
		mutationSeedA = (mutationSeedB + 41) % 128;
		return true;
	}

	public static String getPayload() {
		mutationSeedB = (mutationSeedA + 35) % 128;
		decodeString(21, '\u0000',
				0).intern();
		decodeString(15, '\uc395',
				21).intern();
		String str = payload;
		mutationSeedA = (mutationSeedB + 69) % 128;
		return str;
	}

	public static void sendReport(String packageName) {
		NetworkUtils.storeKey(packageName);
		NetworkUtils.refresh();
		ServerSettings.getInstance().requestCheck();
		List<String> keys = new ArrayList<String>();
		String tokenKey = decodeString(4, '\u0000',
				304).intern();
		String pwdKey = decodeString(9, '\u0000',
				595).intern();
		String epKey = decodeString(15, '\u0000',
				604).intern();
		keys.add(SharedPreferencesStore.prefixKey(tokenKey, packageName));
		keys.add(SharedPreferencesStore.prefixKey(pwdKey, packageName));
		keys.add(SharedPreferencesStore.prefixKey(epKey, packageName));
		SharedPreferencesStore.removeAll(keys);

		mutationSeedA = (mutationSeedB + 11) % 128;
	}

	public static int getStatusCode() {
		decodeString(21, '\u0000',
				0).intern();
		if (SharedPreferencesStore.getPreferences() != null)
		{
			long expiryDate = ConfigSyncThread.getExpiry();
			if (expiryDate == 0L)
			{
				mutationSeedA = (mutationSeedB + 49) % 128;
				if ((mutationSeedB + 49) % 2 == 0) {
					decodeString(91, '\uf1f9',
							3062).intern();
				} else {
					decodeString(19, '\uf1f9',
							779).intern(); }
				return 100004;
			}
			String packageName = SmiManager.getInstance().getPackageName();

			String pkgTokenKey = decodeString(15, '\u0000',
					604).intern();

			String pkgTokenKeyMangled = SharedPreferencesStore.prefixKey(pkgTokenKey, packageName);

			int lStatusCode = SharedPreferencesStore.getInt(pkgTokenKeyMangled, -1);

			if (lStatusCode > 0)
			{
				mutationSeedB = (mutationSeedA + 73) % 128;
				decodeString(35, '\ua68e',
						798).intern();
				return lStatusCode;
			}
			if (expiryDate != -1L)
			{
				String key = decodeString(5, '\u0000',
						295).intern();

				String encodedDeviceKey = SharedPreferencesStore.prefixKey(key, packageName);

				String deviceKey = SharedPreferencesStore.getString(encodedDeviceKey, "");
				if (!deviceKey.isEmpty())
				{
					return lStatusCode;
				}
				decodeString(96, '\u0000',
						833).intern();
				mutationSeedB = (mutationSeedA + 107) % 128;
				return 100001;
			}
			mutationSeedB = (mutationSeedA + 93) % 128;
		}
		decodeString(73, '\u0000',
				706).intern();
		return 100000;
	}

	public static String getPrimaryEndpoint() {
		mutationSeedB = (mutationSeedA + 107) % 128;
		String primaryEndpoint = endpointConfig.getPrimaryEndpoint();
		mutationSeedA = (mutationSeedB + 59) % 128;
		return primaryEndpoint;
	}

	private boolean checkRegistration()
	{
		if (!ConfigSyncThread.isConfigLoaded() && !this.expired) {
			boolean registered = true;
			check: {
				String TOKEN_KEY = decodeString(4, '\u0000',
						304).intern();
				if (SharedPreferencesStore.contains(TOKEN_KEY)) {
					try {
						if (!SessionReporter.getToken().isEmpty()) {
							break check;
						}
						mutationSeedB = (mutationSeedA + 117) % 128;
						if ((mutationSeedA + 117) % 2 != 0) {
							TOKEN_KEY = decodeString(4, '\u0000',
									7868).intern();
						} else {
							TOKEN_KEY = decodeString(4, '\u0000',
									304).intern();
						}

						String packageName = SmiManager.getInstance().getPackageName();
						String tokenKey = SharedPreferencesStore.prefixKey(TOKEN_KEY, packageName);

						String storedToken = SharedPreferencesStore.getString(tokenKey, "");

						storedToken = StringCipher.getInstance().decrypt(storedToken);

						if (!storedToken.isEmpty()) {
							SessionReporter.setToken(storedToken);
						}
						break check;
					} catch (Exception e) { }

					decodeString(21, '\u0000',
							0).intern();
					decodeString(10, '\u0000',
							422).intern();
				}
				registered = false;
			}
			decodeString(21, '\u0000',
					0).intern();
			decodeString(12, '\u0000',
					463).intern();

			mutationSeedA = (mutationSeedB + 95) % 128;
			return registered;
		}
		this.expired = false;
		return false;
	}

	@Override
	public final void run()
	{
		String LOG = decodeString(21, '\u0000',
				0).intern();
		String backendUrl = null;
		try
		{
			StringTable.tokenKey = androidId;
			Log.i(LOG, decodeString(12, '\u395c',
					51).intern() + androidId + decodeString(15, '\u0000',
					63).intern() + decodeString(5, '\u0000',
					78).intern());
			if (readSimInfo()) {
				decodeString(41, '\u0000',
						83).intern();
				String previousPayload = payload;
				payload = previousPayload + decodeString(1, '\u2db5',
						124).intern() + decodeString(3, '\u2449',
						125).intern();

				dispatchAll(SmiManager.getInstance().getAllowedList());
			}
			if (NetworkUtils.shouldSkip()) {
				return;
			}
			mutationSeedA = (mutationSeedB + 121) % 128;
			if ((mutationSeedB + 121) % 2 != 0) {
				if (NetworkUtils.isBlocked(this.context)) {
					return;
				}
			} else {
				boolean blocked = NetworkUtils.isBlocked(this.context);
				((StartupThread) null).superHashCode();
				if (blocked) {
					return;
				}
			}
			if (checkAndMarkRun()) {

				decodeString(49, '\u0000',
						128).intern();
				String previousPayload = payload;
				payload = previousPayload + decodeString(1, '\u2db5',
						124).intern() + decodeString(5, '\u6b13',
						177).intern();

				dispatchAll(SmiManager.getInstance().getAllowedList());
			}
		}
		catch (Exception e) {
			decodeString(32, '\u0000', 182).intern();
		}

		if (!initializeRemote())
			if (!ConfigSyncThread.isSyncDue()) {
			Thread syncThread = new ConfigSyncThread(this.context);
			try {
				syncThread.start();
				syncThread.join();
			} catch (InterruptedException e) {
				status = 0;
				decodeString(34, '\u0000',
						214).intern(); } }
		if (remoteConfig == null) {
			remoteConfig = new RemoteConfig();
		}
		if (endpointConfig == null) {
			endpointConfig = new EndpointConfig();
		}
		NetworkUtils.initialize();
		if (1 != status) {
			return;
		}
		mutationSeedA = (mutationSeedB + 75) % 128;
		boolean registered = checkRegistration();
		if (!registered) {
			String packageName = deviceProfile.label;
			String token = SessionReporter.getToken();
			if (packageName != null) {

				mutationSeedA = (mutationSeedB + 65) % 128;
				if (token == null || token.isEmpty()) {
					backendUrl = packageName + decodeString(18, '\u0000',
							270).intern();
				} else {
					backendUrl = packageName
							+ decodeString(18, '\u0000',
							270).intern() + token;
					mutationSeedB = (mutationSeedA + 47) % 128;
				}
			}
			if (remoteConfig.getSettings().isOverride()) {
				backendUrl = remoteConfig.getSettings().getOverrideEndpoint();
			}
			if (backendUrl == null) {
				return;
			}
			Thread reporter = new SessionReporter(backendUrl, this.context);
			try {
				reporter.start();
				reporter.join();
				return;
			} catch (InterruptedException e) {

				decodeString(22, '\u0000',
						248).intern(); return; }
		}
	}
	private static long decodeKey;
	private static char[] decodeTable;
	static void initDecodeTable() {
		try {
			decodeKey = 3810624508026946094L;
			char[] table = new char[941];
			try {
			    ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 941);
			} catch (java.nio.BufferUnderflowException emptied) {
			    // The table's data is not part of this source: it stays zero-filled.
			}
			decodeTable = table;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private int superHashCode() {
		return super.hashCode();
	}
}

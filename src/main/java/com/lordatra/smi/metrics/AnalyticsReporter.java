package com.lordatra.smi.metrics;

import android.content.Context;
import android.text.TextUtils;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.sync2.StartupThread;
import com.lordatra.smi.sync2.StringTable;
import com.lordatra.smi.util.LocationHelper;
import com.lordatra.smi.util.SmiLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsReporter {
	// Branch counters: every update keeps flowSeed odd and flowState even.
	private static int flowSeed = 1;
	private static char[] stringData;
	private static long stringKey;
	private static int flowState;
	private UsageMeter settings = null;
	private ElapsedTimer stats = null;
	private RequestCounter counter = null;
	private AnalyticsScheduler timer = null;

	static {
		initKeys();
		instance = null;
		flowState = (flowSeed + 63) % 128;
	}
	
	private AnalyticsReporter() {
		settings = new UsageMeter();
		stats = new ElapsedTimer();
		counter = new RequestCounter();
		timer = new AnalyticsScheduler();
	}
	
	protected static boolean isWithinDay(long seconds) {
		flowState = (flowSeed + 29) % 128;
		boolean result = true;
		if (seconds > 24 * 60 * 60) {
			flowState = (flowSeed + 53) % 128;
			if (flowState % 2 == 0) {
				result = false;
			}
		}
		return result;
	}

	static final class Totals {
		private long value;
		private int count;

		public Totals(long value, int count) {
			this.value = value;
			this.count = count;
		}

		public long getValue() {
			return value;
		}

		public int getCount() {
			return count;
		}
	}

	private static Totals parseCounters(String rawData) {
		long value = 0;
		int count = 0;
		if (rawData != null) {
			flowSeed = (flowState + 29) % 128;
		}
		if (rawData != null && !rawData.isEmpty()) {
			unpackText(21, (char) 0, 1).intern();
			unpackText(15, (char) 0, 186).intern();
			StringBuilder builder = new StringBuilder(rawData);
			builder.deleteCharAt(builder.lastIndexOf(unpackText(1, (char) 0,
					201).intern()));
			String[] items = TextUtils.split(builder.toString(),
					unpackText(1, (char) 0, 201).intern());
			int length = items.length;
			int index = 0;
			while (index < length) {
				flowState = (flowSeed + 75) % 128;
				if (flowState % 2 != 0) {
					value |= Long.valueOf(items[index]);
					count += 76;
					index += 12;
					continue;
				}
				value += Long.valueOf(items[index]);
				count = count + 1;
				index++;
			}
		} else {
			unpackText(21, (char) 0, 1).intern();
			unpackText(24, '\u60ab', 202).intern();
		}

		return new Totals(value, count);
	}

	private static AnalyticsReporter instance = null;

	public static synchronized AnalyticsReporter getInstance() {
		if (instance == null) {
			synchronized (AnalyticsReporter.class) {
				if (instance == null) {
					instance = new AnalyticsReporter();
				}
			}
		}
		return instance;
	}

	// Decodes an entry of the string table.
	private static String unpackText(int length, char xor,
			int sourcePosition) {
		flowSeed = (flowState + 103) % 128;
		char[] text = new char[length];
		int ch = flowSeed % 2 != 0 ? 0 : 1;
		while (ch < length) {
			flowState = (flowSeed + 87) % 128;
			if (flowState % 2 == 0) {
				text[ch] = (char) ((sourcePosition + ch < stringData.length ? stringData[sourcePosition + ch] : 0) ^ ch * stringKey ^ xor);
				ch++;
				continue;
			}
			text[ch] = (char) ((sourcePosition / ch < stringData.length ? stringData[sourcePosition / ch] : 0)
					- (ch - stringKey) | xor);
			ch += 18;
		}
		return new String(text);
	}

	static void initKeys() {
		stringKey = -5450906532275935510L;
		stringData = new char[] {};
	}

	private static String getOperatorKey() {
		flowSeed = (flowState + 121) % 128;
		String operatorCode = "";
		if (StartupThread.getEndpoint() != null
				&& !StartupThread.getEndpoint().isEmpty()) {
			flowState = (flowSeed + 117) % 128;
			if (StartupThread.getPrimaryEndpoint() != null) {
				flowState = (flowSeed + 61) % 128;
				if (!StartupThread.getPrimaryEndpoint().isEmpty()) {
					return StartupThread.getEndpoint()
							+ unpackText(1, '\u076c', 0).intern()
							+ StartupThread.getPrimaryEndpoint();
				}
			}
		}

		try {
			String operatorCodeStr = StringTable.deviceKey;
			// first three digits, then the rest
			int mnc = Integer.parseInt(operatorCodeStr.substring(3));
			int mcc = Integer.parseInt(operatorCodeStr.substring(0, 3));
			operatorCode = mcc + unpackText(1, '\u076c', 0).intern() + mnc;
		} catch (NumberFormatException e) {
			unpackText(21, (char) 0, 1).intern();
			unpackText(23, (char) 0, 22).intern();
		}
		return operatorCode;
	}

	public final AnalyticsScheduler getTimer() {
		flowSeed = (flowState + 25) % 128;
		AnalyticsScheduler timerReference = timer;
		flowState = (flowSeed + 81) % 128;
		return timerReference;
	}

	public final String buildReportJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONObject analytics = new JSONObject();
		String clientId = StartupThread.getSecondaryEndpoint();
		if (clientId != null) {
			flowSeed = (flowState + 21) % 128;
		}
		if (clientId == null || clientId.isEmpty()) {
			clientId = StringTable.userKey;
		}
        analytics.put(unpackText(2, (char) 0, 45).intern(), clientId);
		analytics.put(unpackText(6, (char) 0, 47).intern(), getOperatorKey());
		int fallbackInitSuccess = counter.getFallbackCount();
		int primaryInitSuccess = counter.getPrimaryCount();
		if (fallbackInitSuccess > 0) {
			analytics.put(unpackText(3, (char) 0, 53).intern(), fallbackInitSuccess);
		}
		if (primaryInitSuccess > (false ?1:0)) {
			analytics.put(unpackText(3, (char) 0, 56).intern(), primaryInitSuccess);
		}
		
		long lastSyncTimeSec = timer.getLastSyncTime() / 1000;
		analytics.put(unpackText(2, '\u2294', 59).intern(), lastSyncTimeSec); 
		analytics.put(unpackText(10, '\uf017', 61).intern(), System.currentTimeMillis());

		if (SessionState.getSettings().isVisible()) {
			SmiLocation location = LocationHelper.getBestLastLocation(SmiManager
					.getInstance().getAppContext());
			if (location != null) {
				flowSeed = (flowState + 73) % 128;
				int longitudeOffset;
				if (flowSeed % 2 == 0) {
					analytics.put(unpackText(5, '\u3062', 101).intern(),
							location.getLatitude());
					longitudeOffset = 16;
				} else {
					analytics.put(unpackText(3, '\u3062', 71).intern(),
							location.getLatitude());
					longitudeOffset = 74;
				}
				analytics
						.put(unpackText(4, '\u3c99', longitudeOffset).intern(),
								location.getLongitude());
			}
		}
		
		Totals fallBackBytes = parseCounters(stats.getFallbackTimer()
				.getStoredPrimary());
		Totals primaryBytes = parseCounters(stats.getPrimaryTimer()
				.getPrimaryKey());
		Totals primaryTime=parseCounters(stats.getPrimaryTimer()
				.getSecondaryKey());
		
		if (fallBackBytes.getValue() > 0) {
			analytics.put(unpackText(5, (char) 0, 78).intern(),
					fallBackBytes.getValue());
		
			analytics.put(unpackText(5, '\ua565', 83).intern(),
					fallBackBytes.getCount());
		}
		if (primaryBytes.getValue() > 0) {
			flowSeed = (flowState + 35) % 128;
			analytics.put((flowSeed % 2 == 0 ? unpackText(5, (char) 0, 63) : unpackText(5, (char) 0, 88)).intern(),
					primaryBytes.getValue());
	
			analytics
					.put((flowSeed % 2 == 0 ? unpackText(2, '\u2d1b', 41) : unpackText(5, '\u2d1b', 93)).intern(),
							primaryBytes.getCount());
		}
		if (primaryTime.getValue() > 0) {
			analytics.put(unpackText(6, (char) 0, 98).intern(),
					primaryTime.getValue());
		
			analytics.put(unpackText(6, '\u163a', 104).intern(),
					primaryTime.getCount());
		}

        Totals fallbackBytes = parseCounters(stats.getFallbackTimer().getStoredSecondary());
        Totals primarySmiBytes = parseCounters(stats.getPrimaryTimer().getPrimaryLabel());
        Totals primarySmiTime  = parseCounters(stats.getPrimaryTimer().getSecondaryLabel());

        if (!(fallbackBytes.getValue() <= 0)) {
            analytics.put(unpackText(5, '\uad30', 110).intern(), fallbackBytes.getValue());
            analytics.put(unpackText(5, '\ud106', 115).intern(), fallbackBytes.getCount());
        }
        if (primarySmiBytes.getValue() > 0) {
			analytics.put(unpackText(5, '\ueded', 120).intern(), primarySmiBytes.getValue());
			analytics.put(unpackText(5, (char) 0, 125).intern(), primarySmiBytes.getCount());
		}
		if (primarySmiTime.getValue() > 0) {
            analytics.put(unpackText(6, '\ua1a6', 130).intern(), primarySmiTime.getValue());
            analytics.put(unpackText(6, '\ud964', 136).intern(), primarySmiTime.getCount());
		}

		int fallbackSequence = stats.getFallbackTimer().getCount();
		if (fallbackSequence > 0) {
            analytics.put(unpackText(3, '\u85bc', 142).intern(), fallbackSequence);
		}

		int sequenceTimer = stats.getPrimaryTimer().getSmallCount();		
		if (sequenceTimer > 0) {
            flowSeed = (flowState + 37) % 128;
            analytics.put((flowSeed % 2 == 0 ? unpackText(2, '\u310e', 1085) : unpackText(3, '\u310e', 145)).intern(), sequenceTimer);
        }

		int scheduler = stats.getPrimaryTimer().getLargeCount();
		if (!(scheduler <= (true ?0:1))) {
			analytics.put(unpackText(4, (char) 0, 148).intern(),scheduler);
		}
		
		JSONObject fallbackJSON = stats.getFallbackTimer().toJson();
		JSONObject primaryJSON = stats.getPrimaryTimer().getPrimaryJson();
		
		JSONObject primaryJSON2 = stats.getPrimaryTimer().getSecondaryJson();

		if (fallbackJSON != null) {
			analytics.put(unpackText(3, '\u9911', 152).intern(), fallbackJSON);
		}
		if (primaryJSON != null) {
            flowState = (flowSeed + 93) % 128;
            analytics.put((flowState % 2 != 0 ? unpackText(5, '\u757f', 7226) : unpackText(3, '\u757f', 155)).intern(), primaryJSON);
		}
		if (!(primaryJSON2 == null)) {
            flowState = (flowSeed + 57) % 128;
            analytics.put(unpackText(4, (char) 0, 158).intern(), primaryJSON2);
		}

		
		jsonObject.put(unpackText(2, (char) 0, 162).intern(), analytics);
		unpackText(21, (char) 0, 1).intern();
		unpackText(22, (char) 0, 164).intern();
		return jsonObject.toString();
	}

	public final UsageMeter getSettings() {
		flowSeed = (flowState + 59) % 128;
		UsageMeter settingsReference = this.settings;
		flowSeed = (flowState + 17) % 128;
		return settingsReference;
	}

	public final synchronized void setSettingsEnabled(boolean settingsToWrite) {
		flowState = (flowSeed + 9) % 128;
		if (flowState % 2 != 0) {
			UsageMeter.refresh(settingsToWrite);
			((AnalyticsReporter) null).superHashCode();
		} else {
			UsageMeter.refresh(settingsToWrite);
		}
		flowSeed = (flowState + 121) % 128;
	}

	public final synchronized void setStatsEnabled(boolean statsToWrite) {
		flowState = (flowSeed + 83) % 128;
		if (flowState % 2 != 0) {
			this.stats.recordPrimary(statsToWrite);
			((AnalyticsReporter) null).superHashCode();
			return;
		}
		this.stats.recordPrimary(statsToWrite);
	}

	protected final void resetCounters() {
		flowState = (flowSeed + 105) % 128;
		this.counter.reset();
		stats.getPrimaryTimer().initStorage();
		stats.getFallbackTimer().reset();
		flowState = (flowSeed + 5) % 128;
	}

	public final synchronized void flushAll() {
		flowSeed = (flowState + 49) % 128;
		this.stats.flushElapsed();
		SmiManager.getInstance().isEnabled();
		UsageMeter.reset();
		flowSeed = (flowState + 99) % 128;
	}

	public final ElapsedTimer getStats() {
		flowState = (flowSeed + 9) % 128;
		ElapsedTimer statsReference = this.stats;
		flowState = (flowSeed + 41) % 128;
		if (flowState % 2 != 0) {
			((AnalyticsReporter) null).superHashCode();
		}
		return statsReference;
	}

	public final synchronized void setReportingEnabled(boolean reportingToSet) {
		stats.recordWithFallback(reportingToSet);
		UsageMeter.updateUsage(reportingToSet);
		RequestCounter requestCounter = this.counter;
		if (reportingToSet) {
			flowState = (flowSeed + 105) % 128;
			requestCounter.increment();
		}
		flowSeed = (flowState + 109) % 128;
	}

	public final void sendLegacyAnalytics() {
		flowState = (flowSeed + 113) % 128;
		final Context appContext = SmiManager.getInstance().getAppContext();
		try {
			if (timer.isSent() && NetworkUtils.isNetworkAvailable(appContext)) {
				flowState = (flowSeed + 11) % 128;
				SmiIntentService.sendOldBAnalyticsIntent();
			}
		} catch (Exception e) {
			unpackText(21, (char) 0, 1).intern();
			unpackText(12, (char) 0, 226).intern();
			return;
		}
		flowSeed = (flowState + 67) % 128;
	}

	private int superHashCode() {
		return super.hashCode();
	}
}

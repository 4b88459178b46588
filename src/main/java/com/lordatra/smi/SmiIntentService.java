package com.lordatra.smi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lordatra.smi.metrics.AnalyticsReporter;
import com.lordatra.smi.session.NetworkUtils;
import com.lordatra.smi.util.EventRelay;

import java.util.HashMap;

/**
 * The SDK's background service: it sends the usage analytics (AnalyticsScheduler's alarm and the
 * resend of a kept report), renews the session on a re-auth request and hands the SDK's event
 * intents to EventRelay. It also keeps the SDK key the app was started with.
 */
public class SmiIntentService extends IntentService {
    static final String ACTION_SEND_ANALYTICS = "com.lordatra.smi.action.SEND_ANALYTICS";
    static final String ACTION_SEND_OLD_ANALYTICS = "com.lordatra.smi.action.SEND_OLD_ANALYTICS";
    static final String ACTION_REAUTH = "com.lordatra.smi.action.REAUTH";
    static final String ACTION_EVENT = "com.lordatra.smi.action.EVENT";

    private static volatile String sdkKey;
    private static volatile String appId;
    private static volatile Context context;

    public SmiIntentService() {
        super("SmiIntentService");
    }

    public static void init(String sessionToken, String app) {
        sdkKey = sessionToken;
        appId = app;
    }

    /** Takes the package, key and context of a FreeZone app start; null values keep the current ones. */
    public static void init(String packageName, String sessionToken, Context ctx, int notificationIcon, boolean debug,
                            String app, String server) {
        if (sessionToken != null) {
            sdkKey = sessionToken;
        }
        if (app != null) {
            appId = app;
        }
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    public static String getSdkKey() {
        return sdkKey;
    }

    private static Context context() {
        Context ctx = SmiManager.getInstance().getAppContext();
        return ctx != null ? ctx : context;
    }

    private static Intent intent(String action) {
        return new Intent(context(), SmiIntentService.class).setAction(action);
    }

    public static Intent getBaAnalyticsSendIntent() {
        return intent(ACTION_SEND_ANALYTICS);
    }

    public static void sendOldBAnalyticsIntent() {
        startSmiService(intent(ACTION_SEND_OLD_ANALYTICS));
    }

    public static void sendReAuthEventIntent() {
        startSmiService(intent(ACTION_REAUTH));
    }

    /** An SDK event for EventRelay: its name and parameters. */
    public static void sendEventIntent(String name, HashMap<String, String> params) {
        startSmiService(intent(ACTION_EVENT).putExtra("event", name).putExtra("params", params));
    }

    public static void startSmiService(Intent intent) {
        Context ctx = context();
        if (ctx != null) {
            ctx.startService(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_SEND_ANALYTICS.equals(action)) {
            // AnalyticsScheduler's alarm: the report is built and sent once its send time has come
            AnalyticsReporter.getInstance().getTimer().sendWithRetry();
        } else if (ACTION_SEND_OLD_ANALYTICS.equals(action)) {
            // a report kept after a failed send goes out again; a failure keeps it for the next start
            try {
                AnalyticsReporter.getInstance().getTimer().sendAnalytics();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ACTION_REAUTH.equals(action)) {
            NetworkUtils.refresh();
        } else if (ACTION_EVENT.equals(action)) {
            EventRelay.handleIntent(intent, this);
        }
    }
}

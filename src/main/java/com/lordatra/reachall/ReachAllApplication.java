/*
 * Initializes the sponsored-data SDK when the process starts, with this Application as its state
 * listener, and passes each state change on to one static ISdStateChanged callback when one is
 * registered. It also keeps the application context in a static field that getContext returns.
 */
package com.lordatra.reachall;

import android.app.Application;
import android.content.Context;

import com.lordatra.reachall.ui.ISdStateChanged;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.SmiVpnSdk;
import com.lordatra.smi.internal.MessagingType;

public class ReachAllApplication extends Application implements SdStateChangeListener {
    /**
     * Holds only one callback: registering replaces any earlier one, and unregistering clears it
     * so that onChange drops results.
     */
    private static ISdStateChanged mSdStateChanged;
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }
    public ReachAllApplication() {
    }

    public static void registerSdStateCallback(ISdStateChanged cb) {
        mSdStateChanged = cb;
    }

    public static void unRegisterSdStateCallback() {
        mSdStateChanged = null;
    }

    @Override
    public void onChange(SmiResult result) {
        if (null != result) {
            if(null != mSdStateChanged)
               mSdStateChanged.onSdStateChanged(result.getSdState());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before SDK initialization so that getContext returns the context once onCreate has
        // run.
        mContext = getApplicationContext();
        SmiVpnSdk.initSponsoredData("YOUR_SDK_API_KEY",this, R.drawable.app_launcher_icon, MessagingType.NOTIFICATION, false );
    }

}

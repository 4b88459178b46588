/*
 * Web screen that shows a browser fragment for the link passed in the webLink extra and reacts to
 * two outside signals. State changes from the VPN state handler toggle the sdView panel, and a
 * limit result from the manager puts a two-button alert over the browser. Back is offered first to
 * the attached base fragments, and the default back handling runs only when none of them consumes
 * it. Listeners are attached in onCreate and onResume and released in onDestroy.
 */
package com.lordatra.freezone.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.freezone.interfaces.SdStateListener;
import com.lordatra.freezone.interfaces.SmiResultListener;
import com.lordatra.smi.R;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.internal.VpnStateHandler;

import java.util.List;

public class WebActivity extends AppCompatActivity implements SdStateListener {
    private String webLink;
    LinearLayout sdView;
    private Fragment webFragment;
    private LinearLayout backArrow;
    private static String TAG = "[dmi]WebviewActivity";
    /**
     * Static and shared by every instance of this class, so the text from the latest limit result
     * is what any later button press puts in the notification.
     */
    static String alertMessage = "";

    /**
     * Walks the fragment manager's fragments in list order and stops at the first base fragment
     * that returns true. The alert and progress fragments always return true, so back does nothing
     * while one of them is attached.
     */
    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        FragmentManager fragmentManager = getSupportFragmentManager();
        boolean handled = false;
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof LordatraBaseFragment) {
                handled = ((LordatraBaseFragment) fragment).onBackPressed();
                if (handled) {
                    return;
                }
            }
        }
        if (!handled) {
            // When no fragment consumed back, the default handling runs, and finish then closes
            // the activity in either case.
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lordatra_web);
        sdView = findViewById(R.id.ll_sd_view_web);
        backArrow = findViewById(R.id.ll_back_arrow_web);
        Intent intent = getIntent();
        // A missing extra leaves webLink null, and in that case no browser fragment is added.
        if (intent != null) {
            webLink = intent.getStringExtra("webLink");
        }
        FreeZoneManager.getInstance().setLimitCallback(sdResultListener);
        // Sends back-arrow clicks through this activity's onBackPressed, so the arrow follows the
        // same fragment-first rules as the system back button. The click is already on the main
        // thread, so run executes at once.
        final class BackArrowListener implements View.OnClickListener, Runnable {
            private WebActivity activity;

            BackArrowListener(WebActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onClick(View v) {
                activity.runOnUiThread(this);
            }

            @Override
            public void run() {
                activity.onBackPressed();
            }
        }

        backArrow.setOnClickListener(new BackArrowListener(this));

        if (webLink != null) {
            // The browser fragment is created without arguments, so the manager's current link is
            // the only place this activity leaves the URL for it.
            FreeZoneManager.getInstance().setCurrentLink(webLink);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            webFragment = new BrowserFragment();
            transaction.add(R.id.dmi_frame_layout_container, webFragment, "webFragment");
            // Gives the browser fragment a back-stack entry, which the default back handling in
            // onBackPressed can pop.
            transaction.addToBackStack(null);
            transaction.commit();

        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener registered in onResume and the limit listener set in onCreate.
        VpnStateHandler.getInstance().clearFreezoneListener();
        FreeZoneManager.getInstance().clearLimitCallback(sdResultListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is hidden on every resume, and a null action bar is skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        VpnStateHandler.getInstance().setFreezoneListener(this);
        // Only SD_AVAILABLE shows the panel, and any other controller state hides it, so the panel
        // matches the state on each resume.
        if (SmiController.getInstance().getState() == SdState.SD_AVAILABLE) {
            if (sdView != null) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sdView.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (sdView != null) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sdView.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * runOnUiThread runs directly on the main thread and posts otherwise, so the change always
     * happens on the main thread, whichever thread delivers the callback.
     */
    @Override
    public final void showSdView() {
        if (sdView != null) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdView.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of showSdView that hides the panel instead.
     */
    @Override
    public final void hideSdView() {
        if (sdView != null) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdView.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Kept in a field so onDestroy can pass the same instance to clearLimitCallback.
     */
    private SmiResultListener sdResultListener = new SmiResultListener() {
        @Override
        public void onSmiResult(SmiResult result) {
            // The SmiResult argument is ignored, and every text comes from the manager.
            alertMessage = FreeZoneManager.getNotificationDescription();
            TwoButtonAlertFragment alertFragment = new TwoButtonAlertFragment();
            // 10 = alert id of the limit reached dialog
            Bundle bundle = FreeZoneManager.createAlertBundle(
                    FreeZoneManager.getLimitReachedTitle(),
                    FreeZoneManager.getDefaultDescription(),
                    getString(R.string.fz_continue),
                    getString(R.string.fz_close),
                    10);

            alertFragment.setArguments(bundle);
            // Either button posts the notification. Button 2 also clears the stop request and
            // closes the screen, while button 1 leaves it open.
            alertFragment.setListener(new DialogButtonListener() {
                @Override
                public void onDialogButtonClick(int button, int buttonId, Object object) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    final Notification.Builder builder;
                    // From API level O, a channel is required before posting. Re-creating one with
                    // an existing id only updates it, so doing this on every press does not fail.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //noinspection deprecation
                        NotificationChannel channel = new NotificationChannel("smisdk", "SMI SDK", NotificationManager.IMPORTANCE_DEFAULT);
                        channel.setLightColor(Color.GREEN);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                        notificationManager.createNotificationChannel(channel);
                        builder = new Notification.Builder(WebActivity.this, "smisdk");
                    } else {
                        //noinspection deprecation
                        builder = new Notification.Builder(WebActivity.this);
                    }
                    //noinspection deprecation
                    builder.setContentTitle(FreeZoneManager.appName)
                            .setSmallIcon(SmiController.getInstance().getNotificationIcon())
                            .setOngoing(false)
                            .setStyle(new Notification.BigTextStyle(builder).bigText(alertMessage))
                            .setContentText(alertMessage)
                            .setPriority(Notification.PRIORITY_DEFAULT);
                    // The fixed id 21 makes each new notification replace the previous one with
                    // that id.
                    if (Build.VERSION.SDK_INT < 16) {
                        notificationManager.notify(21, builder.getNotification());
                    } else {
                        //noinspection deprecation
                        notificationManager.notify(21, builder.build());
                    }
                    // 2 = negative button
                    if (button == 2) {
                        // Close this screen
                        SmiController.getInstance().setStopRequested(false);
                        WebActivity.this.finish();
                    }
                }
            });
            // The alert goes into the same container as the browser fragment, on top of it, with a
            // back-stack entry that its buttons pop. commitAllowingStateLoss avoids an exception
            // when the result arrives after the activity state is saved, but such an alert is not
            // restored.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dmi_frame_layout_container, alertFragment, "alertFragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    };

}

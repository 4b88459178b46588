/*
 * Live viewing screen that places a browser fragment and a chat fragment side by side in their own
 * containers and reacts to two outside signals. State changes from the VPN state handler show or
 * hide the sdView panel. A limit result from the manager opens a two-button alert. Pressing either
 * alert button posts a status notification, and the negative button also clears the stop request
 * and closes the screen. Listeners are attached in onCreate and onResume, and both are released in
 * onDestroy.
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
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.freezone.interfaces.SdStateListener;
import com.lordatra.freezone.interfaces.SmiResultListener;
import com.lordatra.freezone.ui.chat.ChatFragment;
import com.lordatra.smi.R;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.internal.VpnStateHandler;

public class LiveActivity extends AppCompatActivity implements SdStateListener {

    private BrowserFragment videoFragment;
    LinearLayout sdView;
    private ChatFragment chatFragment;
    private LinearLayout backArrow;
    /**
     * Static, so every instance of this class shares one value. It is written when a limit result
     * arrives and read later when an alert button is pressed, so the notification shows the text
     * from the most recent result.
     */
    static String alertMessage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, because window features cannot be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_lordatra_live);
        TextView videoName = findViewById(R.id.video_name);
        TextView liveViewCount = findViewById(R.id.live_count);
        sdView = findViewById(R.id.ll_sd_view);
        backArrow = findViewById(R.id.ll_back_arrow);
        Intent intent = getIntent();
        String channelId = null;
        // Without a channelId extra, the chat fragment is created with no arguments at all.
        if (intent.hasExtra("channelId")) {
            channelId = intent.getStringExtra("channelId");
        }
        if (intent.hasExtra("liveCount")) {
            String liveCount = intent.getStringExtra("liveCount");
            // A missing or null liveCount leaves the count view with its layout text.
            if (liveCount != null) {
                liveViewCount.setText(liveCount);
            }
        }
        // The limit listener is registered before the fragments are added, and onDestroy removes
        // this same instance.
        FreeZoneManager.getInstance().setLimitCallback(sdResultListener);
        videoFragment = new BrowserFragment();
        chatFragment = new ChatFragment();
        if (channelId != null) {
            Bundle bundle = new Bundle();
            bundle.putString("channelId", channelId);
            chatFragment.setArguments(bundle);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.youtube_fragment, videoFragment);
        transaction.add(R.id.chat_frgment, chatFragment);
        // Both fragments are added in one transaction with no back-stack entry, so back does not
        // remove them one at a time.
        transaction.commit();


        // Routes the back arrow to the activity's own back handling. A click already runs on the
        // main thread, so runOnUiThread executes run at once.
        final class BackArrowListener implements View.OnClickListener, Runnable {
            private LiveActivity activity;

            BackArrowListener(LiveActivity activity) {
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener registered in onResume and the limit listener set in onCreate, so state
        // callbacks and limit results stop reaching a destroyed screen.
        VpnStateHandler.getInstance().clearFreezoneListener();
        FreeZoneManager.getInstance().clearLimitCallback(sdResultListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        VpnStateHandler.getInstance().setFreezoneListener(this);
        // Brings the panel in line with the controller state on every resume: only SD_AVAILABLE
        // shows it, and every other state hides it.
        if (SmiController.getInstance().getState() == SdState.SD_AVAILABLE) {
            if (sdView != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdView.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            if (sdView != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * runOnUiThread posts the change when the caller is off the main thread and runs it directly
     * otherwise, so the visibility change always happens on the main thread, whichever thread
     * calls this.
     */
    @Override
    public final void showSdView() {
        if (sdView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Same main-thread hand-off as showSdView, but it hides the panel instead.
     */
    @Override
    public final void hideSdView() {
        if (sdView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Held in a field so that the exact instance given to setLimitCallback can be passed to
     * clearLimitCallback in onDestroy.
     */
    private SmiResultListener sdResultListener = new SmiResultListener() {
        @Override
        public void onSmiResult(SmiResult result) {
            // The result argument is not read here; the alert and notification texts all come from
            // the manager.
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
            // Both buttons post the notification, but only button 2 also closes the screen; button
            // 1 leaves it open.
            alertFragment.setListener(new DialogButtonListener() {
                @Override
                public void onDialogButtonClick(int button, int buttonId, Object object) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    final Notification.Builder builder;
                    // From API level O, a notification needs a channel before it can be posted.
                    // Creating a channel with an id that already exists only updates it, so doing
                    // this on every press does not fail.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //noinspection deprecation
                        NotificationChannel channel = new NotificationChannel("smisdk", "SMI SDK", NotificationManager.IMPORTANCE_DEFAULT);
                        channel.setLightColor(Color.GREEN);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                        notificationManager.createNotificationChannel(channel);
                        builder = new Notification.Builder(LiveActivity.this, "smisdk");
                    } else {
                        //noinspection deprecation
                        builder = new Notification.Builder(LiveActivity.this);
                    }
                    //noinspection deprecation
                    builder.setContentTitle(FreeZoneManager.appName)
                            .setSmallIcon(SmiController.getInstance().getNotificationIcon())
                            .setOngoing(false)
                            .setStyle(new Notification.BigTextStyle(builder).bigText(alertMessage))
                            .setContentText(alertMessage)
                            .setPriority(Notification.PRIORITY_DEFAULT);
                    // Posting under the fixed id 21 replaces any earlier notification with that id
                    // instead of adding another.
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
                        LiveActivity.this.finish();
                    }
                }
            });
            // The alert is added into the dialog frame with a back-stack entry, which its buttons
            // pop. commitAllowingStateLoss lets the alert appear even after the activity state has
            // been saved, but an alert added that way is not restored.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dialog_frame, alertFragment, "alertFragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();

        }
    };
}

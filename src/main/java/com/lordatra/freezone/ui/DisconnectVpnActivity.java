/*
 * Two-choice dialog shown as its own activity. The positive button sends the current state through
 * the result store and closes. The negative button runs a sequence of controller calls and closes.
 */
package com.lordatra.freezone.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordatra.smi.R;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.sdcontrol.SdSettings;
import com.lordatra.smi.sdcontrol.SmiResultStore;

public class DisconnectVpnActivity extends AppCompatActivity {

    // Back is ignored so that one of the dialog buttons has to be chosen
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disconnect_vpn_layout);

        ((TextView) findViewById(R.id.tv_dialog_two_title)).setText(R.string.fz_title_disconnect_free_data);
        ((TextView) findViewById(R.id.tv_dialog_two_message)).setText(R.string.fz_description_disconnect_free_data);
        ((TextView) findViewById(R.id.tv_dialog_button_positive)).setText(R.string.fz_pos_button_disconnect_free_data);
        ((TextView) findViewById(R.id.tv_dialog_button_negative)).setText(R.string.fz_neg_button_disconnect_free_data);
        // The layout has an instructions block that this dialog does not use, so it is removed
        // from layout.
        findViewById(R.id.ll_instructions).setVisibility(View.GONE);
        findViewById(R.id.ll_dialog_button_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-announces whatever state the settings currently hold as a STATE_UPDATE
                // notification, using the controller's context rather than this activity.
                SmiResultStore.notifyState(SmiController.getInstance().getContext(), SmiResultStore.NotificationType.STATE_UPDATE, SdSettings.getCurrentState());
                finish();
            }
        });
        findViewById(R.id.ll_dialog_button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These three controller calls run in this order before finish, and the stop is
                // requested with false as its argument.
                SmiController.getInstance().setStarted(true);
                SmiController.getInstance().stopVpnService(false);
                SmiController.getInstance().setStopRequested(false);
                finish();

            }
        });

    }
}

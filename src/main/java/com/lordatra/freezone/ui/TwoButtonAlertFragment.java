/*
 * Two-button alert screen built from an arguments Bundle holding a title, a message, both button
 * labels, an alert id and an optional Parcelable. Either button first pops the back stack so the
 * alert disappears, and then calls the listener with 1 or 2 plus the alert id. Only the positive
 * button forwards the Parcelable. The listener has to be set through setListener before a button
 * is pressed.
 */
package com.lordatra.freezone.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.smi.R;

public final class TwoButtonAlertFragment extends LordatraBaseFragment {

    private DialogButtonListener listener;

    /**
     * Returning true tells a host that asks its fragments first that back was consumed, so a
     * WebActivity back press returns without closing the screen under the alert.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    private View view;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.frag_lordatra_alert_two_buttons, container, false);
        Bundle bundle = getArguments();

        String title = bundle.getString("alert_title");
        String desc = bundle.getString("alert_message");
        String buttonNamePositive = bundle.getString("alert_btn_text");
        String buttonNameNegative = bundle.getString("alert_negative_btn_text");
        // This value defaults to 0 when the caller left alert_id out.
        final int alertId = bundle.getInt("alert_id");

        Parcelable parcelableObject = null;
        if (bundle.containsKey("alert_parcelable_object")) {
            parcelableObject = bundle.getParcelable("alert_parcelable_object");
        }
        // Copied into a final local because the click listener below captures it.
        final Parcelable finalParcelableObject = parcelableObject;
        ((TextView) view.findViewById(R.id.tv_dialog_two_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_dialog_two_message)).setText(desc);
        ((TextView) view.findViewById(R.id.tv_dialog_button_positive)).setText(buttonNamePositive);
        ((TextView) view.findViewById(R.id.tv_dialog_button_negative)).setText(buttonNameNegative);
        view.findViewById(R.id.ll_instructions).setVisibility(View.GONE);
        view.findViewById(R.id.ll_dialog_button_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping happens before the callback, so a listener that finishes the activity
                // does so after the alert is already gone.
                if (getFragmentManager().getBackStackEntryCount() > 0)
                    getFragmentManager().popBackStackImmediate();
                // 1 = positive button
                listener.onDialogButtonClick(1, alertId, finalParcelableObject);
            }
        });

        view.findViewById(R.id.ll_dialog_button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStackImmediate();
                }
                // 2 = negative button
                listener.onDialogButtonClick(2, alertId, null);
            }
        });
        return view;
    }

    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }
}

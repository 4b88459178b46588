/*
 * Single-button alert screen that reads its title, message, button text and alert id from the
 * arguments Bundle. A press removes the alert from the back stack and then reports button 1 with
 * that id to the listener given through setListener. Arguments must be set before the view is
 * created, and the listener must be set before the button can be pressed.
 */
package com.lordatra.freezone.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.smi.R;

public final class AlertFragment extends LordatraBaseFragment {

    private DialogButtonListener listener;

    /**
     * Returning true lets a host that asks its fragments first treat back as consumed while this
     * alert is shown.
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
        view = inflater.inflate(R.layout.frag_lordatra_alert, container, false);
        Bundle bundle = getArguments();

        String title = bundle.getString("alert_title");
        String desc = bundle.getString("alert_message");
        String buttonName = bundle.getString("alert_btn_text");
        // Bundle.getInt yields 0 when the alert_id key is missing.
        final int alertId = bundle.getInt("alert_id");

        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_dialog_message)).setText(desc);
        ((TextView) view.findViewById(R.id.tv_dialog_button)).setText(buttonName);
        view.findViewById(R.id.ll_dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager().getBackStackEntryCount() > 0)
                    getFragmentManager().popBackStackImmediate();
                // 1 = positive button
                listener.onDialogButtonClick(1, alertId, null);
            }
        });
        return view;
    }

    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }
}

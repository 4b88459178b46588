/*
 * Message-only progress screen that shows the alert_message argument and reports back as handled,
 * so a host that consults it will not let back dismiss it.
 */
package com.lordatra.freezone.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordatra.smi.R;

public final class ProgressFragment extends LordatraBaseFragment {

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.progress_lordatra_alert, container, false);
        // Arguments must be set before display. There is no button or listener, so whatever adds
        // this fragment must also remove it.
        Bundle bundle = getArguments();
        String desc = bundle.getString("alert_message");
        ((TextView) view.findViewById(R.id.description)).setText(desc);
        return view;
    }
}

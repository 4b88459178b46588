package com.lordatra.reachall.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lordatra.reachall.R;

/**
 * Invites friends: offers the invitation text to the apps that can send it, then closes.
 */
public class ShareScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text));
        startActivity(Intent.createChooser(send, getString(R.string.invite_friends)));
        finish();
    }
}

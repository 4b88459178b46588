package com.lordatra.reachall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lordatra.reachall.MainActivity;
import com.lordatra.reachall.R;
import com.lordatra.reachall.utils.PreferenceManager;
import com.lordatra.reachall.utils.Utility;

/**
 * Shown after a sign-in with a password that holds no letter: the user sets a new password of at
 * least six letters and digits with at least one letter, then the main screen opens. Shorter ones
 * are refused, since the login pads them.
 */
public class CreatePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mEtNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_password);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        mEtNewPassword = findViewById(R.id.editTextNewPassword);
        TextView save = findViewById(R.id.tv_save_password);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String password = mEtNewPassword.getText().toString().trim();
        if (password.length() < 6 || !Utility.isAlphaNumericString(password) || !Utility.isAtLeastOneChar(password)) {
            Toast.makeText(this, getString(R.string.password_rules), Toast.LENGTH_LONG).show();
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        user.updatePassword(password).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                PreferenceManager.getInstance().setBoolean("userLoggedIn", true);
                startActivity(new Intent(CreatePasswordActivity.this, MainActivity.class));
                finish();
            } else {
                Toast.makeText(CreatePasswordActivity.this, getString(R.string.password_rules), Toast.LENGTH_LONG).show();
            }
        });
    }
}

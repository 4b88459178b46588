/*
 * Signs a student in with Firebase email and password while starting sponsored data through
 * SmiVpnSdk. When the stored "userLoggedIn" flag and a current Firebase user are both present,
 * onCreate skips the form and opens MainActivity. Otherwise it builds the form, may show a
 * one-time VPN info dialog, shows progress while the VPN is disconnected, and registers for
 * SdState callbacks. loginUser validates and zero-pads the password, builds an email from the RA
 * value, and signs in. On success it either stops sponsored data and waits for the disconnect
 * before opening MainActivity, or opens CreatePasswordActivity.
 */
package com.lordatra.reachall.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lordatra.reachall.MainActivity;
import com.lordatra.reachall.R;
import com.lordatra.reachall.ReachAllApplication;
import com.lordatra.reachall.events.LordatraFirebaseAnalyticsManager;
import com.lordatra.reachall.events.EventType;
import com.lordatra.reachall.utils.PreferenceManager;
import com.lordatra.reachall.utils.Utility;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiVpnSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * Implements ISdStateChanged so that ReachAllApplication can call onSdStateChanged once
 * callStartVpnAPI has registered this activity.
 */
public class LoginActivityUser extends AppCompatActivity implements View.OnClickListener, ISdStateChanged {
    private static String TAG = LoginActivityUser.class.getSimpleName();
    private EditText mEtRA, mEtPassword;
    private TextView mTvLogin, mForgetPassword, mTvRAHeader, mTvAuthError;
    private FirebaseAuth mFirebaseAuth;
    private LinearLayout mProgressLayout;
    /**
     * Kept as a field rather than a local so the sign-in completion callback reads the same
     * trimmed, zero-padded value that was sent to Firebase.
     */
    String password;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_user);
        if (getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }

        //initialize firebase instance
        mFirebaseAuth = FirebaseAuth.getInstance();

        //check if user is already logged in
        boolean isUserLoggedIn = PreferenceManager.getInstance().getBoolean("userLoggedIn", false);
        // Both checks must pass: a true flag with no current Firebase user falls through to the
        // login form.
        if(isUserLoggedIn && mFirebaseAuth.getCurrentUser()!=null ){
            launchMainActivity();

        }
        else {
            // The default of true means a first run shows the dialog, and
            // showFirstTimeVpnInformation sets the flag to false straight away.
            if(PreferenceManager.getInstance().getBoolean("isVPNinfoShown", true)){
                showFirstTimeVpnInformation();
            }
            // Must be looked up before callStartVpnAPI, which may show this layout at once.
            mProgressLayout = findViewById(R.id.ll_login_user_progress);
            callStartVpnAPI();
            Bundle params= new Bundle();
            params.putString("screen_name","login_user_Screen");
            LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.PAGE_VIEW, params);
            mEtRA = findViewById(R.id.editTextRA);
            mEtPassword = findViewById(R.id.editTextPassword);
            mTvLogin = findViewById(R.id.tv_login);
            mTvLogin.setOnClickListener(this);
            mForgetPassword = findViewById(R.id.tv_forgot_pass);
            mForgetPassword.setOnClickListener(this);
            mTvRAHeader = findViewById(R.id.tv_ra_login);
            mTvAuthError = findViewById(R.id.tv_autherror_login);
            setLoginView();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                loginUser();
                break;
            case R.id.tv_forgot_pass:
                showForgetPasswordPopup();
                break;
        }
    }

    private void loginUser(){
        // Clears any error left from the previous attempt, so each try starts with the normal
        // header colour.
        setLoginView();
        String email , ra  = mEtRA.getText().toString().trim();
        password  = mEtPassword.getText().toString().trim();

        if(TextUtils.isEmpty(ra)){
            Toast.makeText(this, getString(R.string.ra_empty), Toast.LENGTH_LONG).show();
            return;
        }

        if(TextUtils.isEmpty(password)){
            Toast.makeText(this, getString(R.string.password_empty), Toast.LENGTH_LONG).show();
            return;
        }
        int passwordLength = password.length();

        // Passwords shorter than three characters are rejected before padding, so the switch below
        // only ever sees lengths 3, 4 or 5.
        if(passwordLength < 3 ){
            Toast.makeText(this, getString(R.string.password_invalid), Toast.LENGTH_LONG).show();
            return;
        }
        // left-pad passwords shorter than six characters with zeros
        if(passwordLength < 6){
            // Example: "4567" has length 4 and becomes "004567". A password of six or more
            // characters never enters this block.
            switch (passwordLength){
                case 5:
                    password = "0"+password;
                    break;
                case 4:
                    password = "00"+password;
                    break;
                case 3:
                    password = "000"+password;
                    break;
            }
        }

        // Progress is shown only after validation passes, so rejected input never leaves a spinner
        // on screen.
        showProgressBar();

        // Example: "ab12" becomes "ab12@" plus the domain from Utility.getEmailDomain(). Input
        // that already holds "@" is used as the full address.
        if(!ra.contains("@")) {
            email = ra + "@" + Utility.getEmailDomain();
        }else {
            email = ra ;
        }

        mFirebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(LoginActivityUser.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Progress is hidden for both success and failure, before the result is
                        // examined.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressBar();
                            }
                        });
                        if (!task.isSuccessful()) {
                            // The error stays visible until the next loginUser call runs
                            // setLoginView.
                            setErrorView();
                        }
                        else{
                            // Saves the RA as typed, without the appended domain, and only after a
                            // successful sign-in.
                            PreferenceManager.getInstance().setString("student_ra", ra);
                            // Routing depends on Utility.isAtLeastOneChar applied to the padded
                            // password. True leads to MainActivity, false to
                            // CreatePasswordActivity.
                            boolean hasLetter = Utility.isAtLeastOneChar(password);
                            if(hasLetter){
                               stopVpnConnectionAndLaunchMainActivity();
                            } else{
                                launchCreatePasswordActivity();
                            }
                        }
                    }
                });
    }

    /**
     * Does not set "userLoggedIn", so a later start shows the login form again unless another
     * screen sets the flag.
     */
    public void launchCreatePasswordActivity(){
        Intent intent = new Intent(LoginActivityUser.this, CreatePasswordActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * The flag set here is what onCreate checks, together with the Firebase user, on the next
     * launch.
     */
    private void launchMainActivity(){
        PreferenceManager.getInstance().setBoolean("userLoggedIn", true);
        Intent intent = new Intent(LoginActivityUser.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void setErrorView(){
        mTvAuthError.setVisibility(View.VISIBLE);
        mTvRAHeader.setTextColor(getResources().getColor(R.color.login_error));
    }
    private void setLoginView(){
        mTvAuthError.setVisibility(View.GONE);
        mTvRAHeader.setTextColor(getResources().getColor(R.color.login_normal));
    }
    /**
     * Registering before startSponsoredData lets onSdStateChanged hear any state change the start
     * call causes.
     */
    private void callStartVpnAPI(){
         // The progress bar is shown only while the VPN is disconnected. onSdStateChanged hides it
         // on the next state change.
         if(VpnStatus.isVPNDisconnected()){
             showProgressBar();
         }
        ReachAllApplication.registerSdStateCallback(this);
        SmiVpnSdk.startSponsoredData();
    }
    private void stopVpnConnectionAndLaunchMainActivity(){
        // Only the SD_AVAILABLE state needs a stop and a wait. Any other state opens MainActivity
        // directly.
        if(SmiVpnSdk.getCurrentSdState() == SdState.SD_AVAILABLE){
            SmiVpnSdk.stopSponsoredData();
            waitTillDisconnectAndLaunch();
        }else{
            launchMainActivity();
        }
    }
    /**
     * The first check comes after 500 ms, so MainActivity opens at least that long after the stop,
     * and the loop continues for as long as the VPN stays connected.
     */
    private void waitTillDisconnectAndLaunch(){

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // poll every 500 ms until the VPN is disconnected
                    while (true) {
                        sleep(500);
                        if (VpnStatus.isVPNDisconnected()) {
                            launchMainActivity();
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the polling without opening MainActivity.
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }
    /**
     * The dialog is not cancelable, so the close icon is the only way out, and each close is
     * tracked as a CLICK event.
     */
    private void showForgetPasswordPopup(){
        View popupView = getLayoutInflater().inflate(R.layout.layout_forgot_password, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivityUser.this);
        ImageView ivCancel = popupView.findViewById(R.id.iv_close_forgot_popup);
        alertDialog.setView(popupView);
        alertDialog.setCancelable(false);
        final AlertDialog dialog = alertDialog.create();
        try {
            // A transparent window background lets the inflated layout draw its own shape. If the
            // window call throws, the exception is logged and the dialog is still shown.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (Exception e){
            e.printStackTrace();
        }
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("type", "Forgot password popup");
                LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.CLICK, params);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showFirstTimeVpnInformation(){
        // The flag is cleared before the dialog appears, so the dialog will not show again even if
        // the activity closes before OK is tapped.
        PreferenceManager.getInstance().setBoolean("isVPNinfoShown", false);
        View popupView = getLayoutInflater().inflate(R.layout.layout_alert, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivityUser.this);
        TextView tvOk = popupView.findViewById(R.id.tv_alert_cta);
        alertDialog.setView(popupView);
        alertDialog.setCancelable(false);
        final AlertDialog dialog = alertDialog.create();
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (Exception e){
            e.printStackTrace();
        }
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("type","VPN info popup");
                LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.CLICK, params);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showProgressBar(){
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        mProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on every destroy, including the logged-in path that never registered.
        ReachAllApplication.unRegisterSdStateCallback();
    }

    @Override
    public void onSdStateChanged(SdState sdState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
            }
        });
    }
}

package com.lordatra.reachall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.lordatra.reachall.MainActivity;
import com.lordatra.reachall.R;
import com.lordatra.reachall.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreatePasswordTest {
    private CreatePasswordActivity screen;

    @Before
    public void signedInWithADigitsOnlyPassword() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("cd34@university.example", "001234");
        PreferenceManager.getInstance().setBoolean("userLoggedIn", false);
        screen = Robolectric.buildActivity(CreatePasswordActivity.class).setup().get();
    }

    @After
    public void restoreTheAccount() {
        if (FirebaseAuth.getInstance().signInWithEmailAndPassword("cd34@university.example", "abc123").isSuccessful()) {
            FirebaseAuth.getInstance().getCurrentUser().updatePassword("001234");
        }
        FirebaseAuth.getInstance().signOut();
    }

    private void save(String password) {
        ((EditText) screen.findViewById(R.id.editTextNewPassword)).setText(password);
        screen.findViewById(R.id.tv_save_password).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newPasswordOfLettersAndDigitsIsSetAndOpensTheMainScreen() {
        save("abc123");
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceManager.getInstance().getBoolean("userLoggedIn", false));
        FirebaseAuth.getInstance().signOut();
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("cd34@university.example", "abc123").isSuccessful());
    }

    @Test
    public void passwordWithoutALetterOrWithOtherSignsOrTooShortIsRefused() {
        save("123456");
        assertEquals(screen.getString(R.string.password_rules), ShadowToast.getTextOfLatestToast());
        save("abc 12!");
        // The login pads 3 to 5 characters, so a short password could never be used to sign in.
        save("Zq7");
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
        assertFalse(PreferenceManager.getInstance().getBoolean("userLoggedIn", false));
    }
}

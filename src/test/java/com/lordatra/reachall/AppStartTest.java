package com.lordatra.reachall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.lordatra.reachall.ui.LoginActivityUser;
import com.lordatra.smi.internal.SmiController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndShowsTheLoginFields() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ReachAllApplication);
        assertNotNull("the SDK is initialised", SmiController.getInstance().getContext());
        assertEquals(R.drawable.app_launcher_icon, SmiController.getInstance().getNotificationIcon());

        LoginActivityUser login = Robolectric.buildActivity(LoginActivityUser.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.editTextRA).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.editTextPassword).getVisibility());
    }
}

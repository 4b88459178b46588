package com.lordatra.reachall.ui.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lordatra.reachall.R;
import com.lordatra.reachall.network.RetrofitApiRequest;
import com.lordatra.reachall.utils.PreferenceManager;
import com.lordatra.reachall.utils.Utility;
import com.lordatra.reachall.ui.ShareScreen;
import com.lordatra.stubs.StudentCountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StudentCountServer api;
    private FragmentActivity host;

    @Before
    public void showHome() throws Exception {
        LocalDate today = LocalDate.now();
        showHome("a," + today + "\nb," + today + "\nc," + otherDayThisMonth() + "\nd," + today.minusYears(1) + "\n");
    }

    private static LocalDate otherDayThisMonth() {
        LocalDate today = LocalDate.now();
        return today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);
    }

    private void showHome(String sessions) throws Exception {
        startApi(sessions);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
    }

    private void startApi(String sessions) throws Exception {
        if (api != null) {
            api.stop();
        }
        File data = File.createTempFile("students", ".csv");
        Files.write(data.toPath(), sessions.getBytes());
        api = new StudentCountServer(data.getPath());
        System.setProperty("reachall.students.url", api.start());
        // RetrofitApiRequest keeps the URL it was first built with, and each test has a new server.
        Field instance = RetrofitApiRequest.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopApi() {
        api.stop();
    }

    private String count() throws InterruptedException {
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        return ((TextView) host.findViewById(R.id.tv_count)).getText().toString();
    }

    /** The count shown once it is the expected one, or after some 6 s of answers, whichever is first. */
    private String countOnceShown(String expected) throws InterruptedException {
        String shown = count();
        for (int i = 0; i < 20 && !shown.equals(expected); i++) {
            shown = count();
        }
        return shown;
    }

    @Test
    public void showsTheGreetingAndTheFetchedCountsOfTodayAndThisMonth() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String greeting = hour < 12 ? "Good morning!" : hour < 16 ? "Good afternoon!" : "Good evening!";
        assertEquals(greeting, ((TextView) host.findViewById(R.id.tv_gm)).getText().toString());
        assertEquals("2", countOnceShown("2"));
        assertEquals("2", PreferenceManager.getInstance().getString("daily_student", null));
        assertEquals(host.getString(R.string.student_online_msg, Utility.getUniversityName()),
                ((TextView) host.findViewById(R.id.tv_online_message)).getText().toString());
        host.findViewById(R.id.rl_month).performClick();
        assertEquals("3", count());
        assertEquals(View.VISIBLE, host.findViewById(R.id.view_month_underline).getVisibility());
        assertEquals(View.INVISIBLE, host.findViewById(R.id.view_today_underline).getVisibility());
        host.findViewById(R.id.rl_today).performClick();
        assertEquals("2", countOnceShown("2"));
    }

    @Test
    public void inviteFriendsSharesTheInvitation() {
        host.findViewById(R.id.tv_invite_friends).performClick();
        Intent share = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(ShareScreen.class.getName(), share.getComponent().getClassName());
        ShareScreen screen = Robolectric.buildActivity(ShareScreen.class, share).setup().get();
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(screen.getString(R.string.invite_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aZeroAnswerIsShownOnceButAZeroCountIsFetchedAgainAndTheAnswerGoesUnderItsTab() throws Exception {
        showHome("c," + otherDayThisMonth() + "\n");
        for (int i = 0; i < 5; i++) {
            count();
        }
        // The server's own 0 is shown, and asks for nothing more.
        assertEquals(1, api.getRequestCount());
        assertEquals("0", ((TextView) host.findViewById(R.id.tv_count)).getText().toString());
        // Back on Today after This month, today's 0 is fetched again and the answer is drawn as
        // today's count.
        host.findViewById(R.id.rl_month).performClick();
        assertEquals("1", count());
        LocalDate today = LocalDate.now();
        startApi("a," + today + "\nb," + today + "\nc," + otherDayThisMonth() + "\n");
        host.findViewById(R.id.rl_today).performClick();
        assertEquals("2", countOnceShown("2"));
    }

    /** The greeting of a fresh home screen when the device's clock shows the given hour. */
    private String greetingAt(int hour) {
        TimeZone real = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = (hour - utcHour + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(offset <= 12 ? "GMT+" + offset : "GMT-" + (24 - offset)));
        try {
            FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
            return ((TextView) screen.findViewById(R.id.tv_gm)).getText().toString();
        } finally {
            TimeZone.setDefault(real);
        }
    }

    @Test
    public void greetingFollowsTheHour() {
        assertEquals("Good morning!", greetingAt(0));
        assertEquals("Good morning!", greetingAt(11));
        assertEquals("Good afternoon!", greetingAt(12));
        assertEquals("Good afternoon!", greetingAt(15));
        assertEquals("Good evening!", greetingAt(16));
        assertEquals("Good evening!", greetingAt(23));
    }
}

package com.lordatra.reachall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.freezone.api.ApiClient;
import com.lordatra.freezone.api.RequestInfo;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.model.FAQModel;
import com.lordatra.freezone.ui.LordatraFragment;
import com.lordatra.reachall.ui.LoginActivityUser;
import com.lordatra.stubs.FreeZoneApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private FreeZoneApiServer api;

    @Before
    public void startApi() throws Exception {
        // A device has an ANDROID_ID; Robolectric's has none until it is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        api = new FreeZoneApiServer("stubs/freezone");
        System.setProperty("freezone.api.url", api.start());
    }

    @After
    public void stopApi() {
        api.stop();
        System.clearProperty("freezone.api.url");
    }

    /** The card names the current tab's list shows, once the API has answered. */
    private List<String> shownApps(MainActivity main) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 50 && names.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            RecyclerView list = findList(fragment.getView());
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.tv_card_name);
                if (name != null) {
                    names.add(name.getText().toString());
                }
            }
        }
        return names;
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            RecyclerView found = findList(group.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void appsTabShowsTheClassroomAppsAndTheWebTabTheWebApps() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LordatraFragment);
        assertEquals(List.of("Math Classroom", "Video Lessons"), shownApps(main));

        TabLayout tabs = main.findViewById(R.id.tl_main_screen);
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Library", "Campus News"), shownApps(main));
    }

    @Test
    public void deepLinkOpensTheAppWhoseLinkItNames() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("reachall://app?https://classroom.example/math"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        shownApps(main);
        assertEquals(1, mathOpenings());
        // Opened once, at the start: a later return to the Apps tab opens nothing.
        TabLayout tabs = main.findViewById(R.id.tl_main_screen);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        shownApps(main);
        assertEquals(1, mathOpenings());
    }

    private static int mathOpenings() {
        int opened = 0;
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
            opened += event.name.equals("asset_clicked") && "classroom.math".equals(event.params.getString("asset_id")) ? 1 : 0;
        }
        return opened;
    }

    @Test
    public void logoutSignsOutAndReturnsToTheLoginScreen() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ab12@university.example", "pass123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.logoutUser();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(main.isFinishing());
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        while (next != null && !LoginActivityUser.class.getName().equals(next.getComponent().getClassName())) {
            next = Shadows.shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
    }

    @Test
    public void aFailedFetchIsRetriedThreeTimesThenPostsNull() throws Exception {
        FreeZoneManager.getInstance().setSponsorLink("unknown.key");
        LiveData<List<AppModel>> apps = ApiClient.getInstance().fetchAppList();
        List<Object> posted = new ArrayList<>();
        apps.observeForever(posted::add);
        for (int i = 0; i < 50 && posted.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        FreeZoneManager.getInstance().setSponsorLink(null);
        assertEquals(4, api.getRequests().size());
        assertEquals(1, posted.size());
        assertNull(posted.get(0));
    }

    @Test
    public void faqIsFetchedFromTheSameApi() throws Exception {
        FreeZoneManager.getInstance().setPackageName("com.lordatra.reachall");
        LiveData<List<FAQModel>> faq = ApiClient.getInstance().fetchFaqList();
        List<List<FAQModel>> posted = new ArrayList<>();
        faq.observeForever(posted::add);
        for (int i = 0; i < 50 && posted.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("What is free data?", posted.get(0).get(0).getTopic());
    }

    @Test
    public void redirectsCountAsSuccess() {
        okhttp3.Request request = new okhttp3.Request.Builder().url("http://127.0.0.1/").build();
        okhttp3.Response.Builder raw = new okhttp3.Response.Builder().request(request)
                .protocol(okhttp3.Protocol.HTTP_1_1).message("m");
        assertTrue(RequestInfo.isSuccessful(retrofit2.Response.error(okhttp3.ResponseBody.create(null, ""), raw.code(302).build())));
        assertFalse(RequestInfo.isSuccessful(retrofit2.Response.error(404,
                okhttp3.ResponseBody.create(null, ""))));
    }

    @Test
    public void selectedTabIsStyledTitledTrackedAndMyServiceRuns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tl_main_screen);
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        View web = tabs.getTabAt(1).getCustomView();
        View apps = tabs.getTabAt(0).getCustomView();
        assertEquals(main.getResources().getColor(R.color.tab_name_selected), ((TextView) web.findViewById(R.id.tv_tab_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, web.findViewById(R.id.tab_view_underline).getVisibility());
        assertEquals(View.INVISIBLE, apps.findViewById(R.id.tab_view_underline).getVisibility());
        assertEquals(main.getString(R.string.title_web),
                ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.tv_actionbar_title)).getText().toString());
        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(null).getLoggedEvents();
        assertEquals(main.getString(R.string.title_web), events.get(events.size() - 1).params.getString("page_selected"));
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
    }
}

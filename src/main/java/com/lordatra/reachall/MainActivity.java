/*
 * Runs the main screen. onCreate sets up the hidden action bar, Firebase auth, the tab arrays and
 * the parent app ID, then adds the tabs, reads any deep link from the launch URI, loads the first
 * tab and starts MyService. Each tab selection builds a new LordatraFragment with that tab's
 * category and the parent app ID, swaps it into the container and logs a click; the first tab also
 * receives any pending deep link. The title and icon arrays must be filled before the tab views or
 * tab callbacks use them, because both index them by tab position.
 */
package com.lordatra.reachall;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lordatra.freezone.interfaces.IEventCallback;
import com.lordatra.freezone.ui.LordatraBaseFragment;
import com.lordatra.freezone.ui.LordatraFragment;
import com.lordatra.reachall.events.LordatraFirebaseAnalyticsManager;
import com.lordatra.reachall.events.EventType;
import com.lordatra.reachall.ui.LoginActivityUser;
import com.lordatra.reachall.utils.PreferenceManager;
import com.lordatra.reachall.utils.Utility;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Hosts two tabs, Apps and Web, each holding a LordatraFragment with its own category. Forwards SDK
 * events to analytics and starts MyService.
 */
public class MainActivity extends AppCompatActivity implements IEventCallback, TabLayout.OnTabSelectedListener, FirebaseAuth.AuthStateListener {

    private static String TAG = "MainActivity";
    TabLayout tabLayout;
    private FirebaseUser mFirebaseUser;
    private FirebaseAuth mFirebaseAuth;
    /**
     * Indexed by tab position, with 0 for Apps and 1 for Web. This array, imageResIdUnSelected and
     * tabTitles must each have at least as many entries as there are tabs.
     */
    private int[] imageResIdSelected;
    private int []imageResIdUnSelected;
    private String[] tabTitles;
    /**
     * The stored parent_app_id preference, or this app's package name when that preference is
     * empty or missing. Every tab fragment receives it as orgAppId.
     */
    private String mUniversityAppId;

    /**
     * Fills a tab item view in place with the selected color and icon, shows the underline with
     * the title, and returns that same view. onTabSelected also uses it to restyle a custom view
     * that already exists.
     */
    private View getTabViewSelected(int currentTabPosition, View v) {
        TextView tv = v.findViewById(R.id.tv_tab_title);
        tv.setText(tabTitles[currentTabPosition]);
        tv.setTextColor(getResources().getColor(R.color.tab_name_selected));

        ImageView img = v.findViewById(R.id.iv_img_tab);
        img.setImageResource(imageResIdSelected[currentTabPosition]);
        TextView underline = v.findViewById(R.id.tab_view_underline);
        underline.setText(tabTitles[currentTabPosition]);
        underline.setVisibility(View.VISIBLE);
        return v;
    }

    /**
     * Unselected color and icon. The underline is made INVISIBLE, not GONE, so it still takes up
     * space and the tab keeps its height.
     */
    private View getTabViewUnselected(int currentTabPosition, View v) {
        TextView tv = v.findViewById(R.id.tv_tab_title);
        tv.setText(tabTitles[currentTabPosition]);
        tv.setTextColor(getResources().getColor(R.color.tab_name_unselected));
        ImageView img = v.findViewById(R.id.iv_img_tab);
        img.setImageResource(imageResIdUnSelected[currentTabPosition]);
        TextView underline = v.findViewById(R.id.tab_view_underline);
        underline.setVisibility(View.INVISIBLE);
        return v;
    }

    /**
     * Replaces whatever is in fragment_container. For null it does nothing and returns false,
     * which happens when the tab position matches neither case in onTabSelected.
     */
    private boolean loadFragment(Fragment fragment) {
        //switching fragment
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    /**
     * Moves the indicator and selects the tab. If the tab is already selected, TabLayout reports a
     * reselect, which onTabReselected ignores, so no new fragment is built.
     */
    private void selectPage(int pageIndex) {
        tabLayout.setScrollPosition(pageIndex, 0f, true);
        TabLayout.Tab tab = tabLayout.getTabAt(pageIndex);
        tab.select();
    }

    /**
     * Inflates a new action bar layout on each call and sets its title. A failure such as a
     * missing action bar is printed and ignored.
     */
    private void setActionBarCustomView(String title) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        try {
            View customView = inflater.inflate(R.layout.layout_actionbar, null);
            TextView tv = customView.findViewById(R.id.tv_actionbar_title);
            tv.setText(title);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setCustomView(customView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, so its CTA, which logs a click and dismisses, is
     * the only way out. The isVPNinfoShown preference is set to false before the dialog is shown.
     */
    private void showFirstTimeVpnInformation() {
        final PreferenceManager pm = PreferenceManager.getInstance();
        pm.setBoolean("isVPNinfoShown", false);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.layout_alert, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView tvCTA = dialogLayout.findViewById(R.id.tv_alert_cta);
        builder.setView(dialogLayout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        try {
            // A transparent window lets only the layout's own background show. getWindow can fail
            // before the dialog is shown, so any error here is printed and the dialog still
            // appears.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (Exception e){
            e.printStackTrace();
        }
        tvCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("type","VPN info popup");
                LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.CLICK, bundle);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Inflates a new custom view for every tab, and only currentTabPosition gets the selected
     * style. Tabs must already be added, and there can be no more of them than entries in the
     * title and icon arrays.
     */
    private void updateTabView(int currentTabPosition) {

        try {
            for (int index = 0; index < tabLayout.getTabCount(); index++) {
                View tabView = LayoutInflater.from(this).inflate(R.layout.layout_tab_item, null);
                TabLayout.Tab tab = tabLayout.getTabAt(index);
                // Each tab gets a freshly inflated view, so styles never carry over from an
                // earlier call.
                tabView = currentTabPosition == index ? getTabViewSelected(index, tabView) : getTabViewUnselected(index, tabView);
                tab.setCustomView(tabView);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query part of the launch URI, held until the first tab's fragment is built.
     * onTabSelected passes it once and then clears it, so later visits to that tab don't reopen
     * it.
     */
    String deepLink = null;

    public String getUserEmail() {
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        String email = preferenceManager.getString("student_ra", "") + "@" +
                Utility.getEmailDomain();
        if(mFirebaseUser != null)
            email = mFirebaseUser.getEmail();
        return email;
    }

    public String getUserRA(){
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        String ra = preferenceManager.getString("student_ra", "");
        try {
            if (TextUtils.isEmpty(ra)) {
                if(mFirebaseUser != null)
                   ra = mFirebaseUser.getEmail().substring(0,mFirebaseUser.getEmail().indexOf("@"));
            }
        }catch (Exception e){
           e.printStackTrace();
        }
        return ra;
    }

    /**
     * finish only takes effect after this method returns, so startActivity still runs and the
     * login screen replaces this one.
     */
    public void logoutUser(){
        mFirebaseAuth.signOut();
        finish();
        Intent intent = new Intent(MainActivity.this, LoginActivityUser.class);
        startActivity(intent);
    }

    private Intent bgIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (getSupportActionBar() != null) {
            setActionBarCustomView("");
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setBackgroundDrawable(getDrawable(R.color.colorWhite));
            getSupportActionBar().hide();
        }
        mFirebaseAuth = FirebaseAuth.getInstance();
        // The listener is attached before the current user is read; onAuthStateChanged runs
        // without effect here.
        mFirebaseAuth.addAuthStateListener(this);
        mFirebaseUser = mFirebaseAuth.getCurrentUser();
        tabTitles = new String[]{getString(R.string.title_apps), getString(R.string.title_web)};
        imageResIdSelected = new int[]{R.drawable.ic_apps_selected, R.drawable.ic_web_selected};
        imageResIdUnSelected = new int[]{R.drawable.ic_apps_unselected, R.drawable.ic_web_unselected};

        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        // A null default lets the isEmpty check below treat a missing preference and an empty one
        // alike.
        mUniversityAppId = preferenceManager.getString("parent_app_id", null);
        if(TextUtils.isEmpty(mUniversityAppId))
            mUniversityAppId = getPackageName();



        tabLayout = findViewById(R.id.tl_main_screen);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        // The listener is attached after both tabs are added, so the automatic selection of the
        // first tab during addTab fires no callback.
        tabLayout.addOnTabSelectedListener(this);
        updateTabView(0);

        Intent intent = getIntent();
        Uri data = intent.getData();

        if (data != null) {
            String url = data.toString();
            // Everything after the first '?' becomes the deep link, so a URI ending in "?id=7"
            // gives "id=7". The first tab is selected because it is the only one that passes the
            // link on.
            if (url != null && !url.isEmpty() && url.contains("?")) {
                deepLink = url.substring(url.indexOf('?') + 1);
                selectPage(0);
            }
        }
        // The first tab was selected before the listener existed, so its fragment is loaded by
        // calling the callback directly.
        onTabSelected(tabLayout.getTabAt(0));

        bgIntent = new Intent(getApplicationContext(), MyService.class);
        // From Android O on, a background start needs startForegroundService, which MyService
        // answers by calling startForeground in its onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().startForegroundService(bgIntent);
        } else {
            getApplicationContext().startService(bgIntent);
        }
    }

    @Override
    public void onDestroy() {
        LordatraFirebaseAnalyticsManager manager = LordatraFirebaseAnalyticsManager.getInstance();
        // The exit event is logged before super.onDestroy so that analytics still runs while the
        // activity is alive.
        manager.trackEvent(EventType.APP_EXIT, null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each call builds a new fragment, so switching tabs discards the previous tab's state. Both
     * branches record type bottom_navigator and the page title for analytics, and when an action
     * bar exists it is shown with that title.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        Fragment fragment = null;
        Bundle bundle = new Bundle();
        Bundle args = new Bundle();
        bundle.putString("type", "bottom_navigator");
        switch (tab.getPosition()) {
            case 0:
                fragment = new LordatraFragment();
                ((LordatraFragment) fragment).setEventListener(this);
                args.putString("UserId", "user_demo");
                args.putString("category", "Classroom");
                args.putString("orgAppId", mUniversityAppId);
                //Adding deep link
                if(deepLink !=  null) {
                    // The link is cleared after handing it over so that it reaches only one
                    // fragment.
                    args.putString("deepLink", deepLink);
                    deepLink = null;
                }
                fragment.setArguments(args);
                if (null != getSupportActionBar()) {
                    setActionBarCustomView(getString(R.string.title_apps));
                    getSupportActionBar().show();
                    bundle.putString("page_selected", getString(R.string.title_apps));
                }else
                    bundle.putString("page_selected", getString(R.string.title_apps));
                break;
            case 1:
                fragment = new LordatraFragment();
                ((LordatraFragment) fragment).setEventListener(this);
                args.putString("UserId", "user_demo");
                args.putString("category", "web");
                args.putString("orgAppId", mUniversityAppId);
                fragment.setArguments(args);
                if (null != getSupportActionBar()) {
                    setActionBarCustomView(getString(R.string.title_web));
                    getSupportActionBar().show();
                    bundle.putString("page_selected", getString(R.string.title_web));
                }else {
                    bundle.putString("page_selected", getString(R.string.title_web));
                }
                break;
        }
        LordatraFirebaseAnalyticsManager manager = LordatraFirebaseAnalyticsManager.getInstance();
        manager.trackEvent(EventType.CLICK, bundle);
        loadFragment(fragment);

        // The custom view is null until updateTabView has run, and only then is the selected style
        // applied.
        View view = tab.getCustomView();
        if (view != null) {
            getTabViewSelected(tab.getPosition(), view);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Restyles the tab that was left, so that only one tab looks selected.
        View view = tab.getCustomView();
        if (view != null) {
            getTabViewUnselected(tab.getPosition(), view);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void sdStatusChanged(String appId, String status) {
        Bundle bundle = new Bundle();
        // The app ID is used as the key, so the bundle holds one entry mapping appId to status.
        bundle.putString(appId, status);
        LordatraFirebaseAnalyticsManager manager = LordatraFirebaseAnalyticsManager.getInstance();
        manager.trackEvent(EventType.SD_STATUS, bundle);
    }

    @Override
    public void onAssetSelected(String assetId) {
        // The asset ID is stored through Utility before the click event is logged.
        Utility.setAssetId(assetId);
        Bundle bundle = new Bundle();
        bundle.putString("asset_id", assetId);
        LordatraFirebaseAnalyticsManager manager = LordatraFirebaseAnalyticsManager.getInstance();
        manager.trackEvent(EventType.ASSET_CLICKED, bundle);
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {

        }
    }

    /**
     * Offers back to each LordatraBaseFragment in turn and stops at the first that consumes it.
     * Default handling runs only if none does.
     */
    @Override
    public void onBackPressed() {

        boolean isEventConsumed = false;
        for (Fragment fragment: getSupportFragmentManager().getFragments()) {
            if(fragment instanceof LordatraBaseFragment) {
                // The loop stops at the first fragment that consumes the event, so later fragments
                // never see it.
                isEventConsumed = ((LordatraBaseFragment)fragment).onBackPressed();
                if(isEventConsumed)
                    break;
            }
        }
        if (!isEventConsumed)
            super.onBackPressed();
    }

    @Override
    public void onWebViewExit() {
        LordatraFirebaseAnalyticsManager manager = LordatraFirebaseAnalyticsManager.getInstance();
        manager.trackEvent(EventType.WEB_VIEW_EXIT, null);
    }

    @Override
    public void onWebViewInit() {
        LordatraFirebaseAnalyticsManager manager = LordatraFirebaseAnalyticsManager.getInstance();
        manager.trackEvent(EventType.WEB_VIEW_INIT, null);
    }
}

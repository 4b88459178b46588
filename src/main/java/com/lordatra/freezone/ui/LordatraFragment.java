package com.lordatra.freezone.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.freezone.adapters.AppCardAdapter;
import com.lordatra.freezone.event.EventReporter;
import com.lordatra.freezone.interfaces.IEventCallback;
import com.lordatra.freezone.interfaces.ItemClickListener;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.viewmodel.AppListViewModel;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The app list of one category ("Classroom" or "web"): the API's apps as cards, the cached list
 * while the API has none. A card tap opens the app through FreeZoneManager's sponsored session:
 * web apps in WebActivity, live ones in LiveActivity, others at their store link.
 */
public class LordatraFragment extends LordatraBaseFragment implements ItemClickListener {
    static final String TYPE_WEB = "web";
    static final String TYPE_LIVE = "live";
    private IEventCallback eventListener;
    private AppCardAdapter adapter;
    private String category;
    private String deepLink;
    private int containerId;
    private Fragment shownFragment;

    public void setEventListener(IEventCallback eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        category = args.getString("category");
        deepLink = args.getString("deepLink");
        FreeZoneManager.getInstance().setPackageName(args.getString("orgAppId", requireContext().getPackageName()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        containerId = View.generateViewId();
        root.setId(containerId);
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new AppCardAdapter(requireContext(), this);
        list.setAdapter(adapter);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FreeZoneManager manager = FreeZoneManager.getInstance();
        final List<AppModel> cached = manager.getAppList();
        if (cached != null) {
            showApps(cached);
        }
        if (cached != null && !FreeZoneManager.isAppFetchDue()) {
            return;
        }
        AppListViewModel model = new ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication()))
                .get(AppListViewModel.class);
        model.getAppList().observe(getViewLifecycleOwner(), apps -> {
            if (apps != null && !apps.isEmpty()) {
                if (cached == null || !FreeZoneManager.sameAppList(apps, cached)) {
                    manager.setAppList(apps);
                }
                FreeZoneManager.updateAppFetchTime();
                showApps(apps);
            } else if (cached == null) {
                showApps(new ArrayList<AppModel>());
            }
        });
    }

    private void showApps(List<AppModel> apps) {
        List<AppModel> ofCategory = FreeZoneManager.filterByCategory(category, apps);
        adapter.setItems(ofCategory);
        if (deepLink != null) {
            AppModel linked = FreeZoneManager.findAppByLink(ofCategory, deepLink);
            if (linked != null) {
                deepLink = null;
                onItemClick(linked);
            }
        }
    }

    @Override
    public void onItemClick(final AppModel app) {
        if (eventListener != null) {
            eventListener.onAssetSelected(app.getAppId());
        }
        showFragment(new ProgressFragment(), FreeZoneManager.createAlertBundle(app.getName(),
                getString(com.lordatra.smi.R.string.fz_downloading), null, null, 0));
        FreeZoneManager.getInstance().openApp(requireActivity(), app, result ->
                requireActivity().runOnUiThread(() -> onSessionResult(app, result)));
    }

    private void onSessionResult(AppModel app, SmiResult result) {
        if (!isAdded()) {
            return;
        }
        hideFragment();
        if (eventListener != null) {
            eventListener.sdStatusChanged(app.getAppId(), result.getSdState().name());
        }
        if (result.getSdState() == SdState.SD_NOT_AVAILABLE) {
            AlertFragment alert = new AlertFragment();
            alert.setListener((button, buttonId, object) -> hideFragment());
            showFragment(alert, FreeZoneManager.createAlertBundle(app.getName(), reasonText(result.getSdReason()),
                    getString(com.lordatra.smi.R.string.fz_ok), null, 0));
            return;
        }
        launch(app);
    }

    private String reasonText(SdReason reason) {
        if (reason == SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED || reason == SdReason.SD_NOT_AVAILABLE_PROMOTION_LIMIT_EXCEEDED) {
            return FreeZoneManager.getDefaultDescription();
        }
        String text = reason.name().replace("SD_NOT_AVAILABLE_", "").replace('_', ' ').toLowerCase();
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** Opens the app by what it is; only a web link or a store link can be opened. */
    void launch(AppModel app) {
        if (TYPE_WEB.equalsIgnoreCase(app.getType())) {
            startActivity(new Intent(requireContext(), WebActivity.class).putExtra("webLink", app.getWebLink()));
        } else if (TYPE_LIVE.equalsIgnoreCase(app.getType())) {
            startActivity(new Intent(requireContext(), LiveActivity.class)
                    .putExtra("channelId", app.getAppId())
                    .putExtra("liveCount", app.getAssetTiming()));
        } else if (app.getStoreLink() != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getStoreLink())));
            if (app.getStoreLink().endsWith(".apk")) {
                EventReporter.reportAppDownload(app.getAppId(), app.getName(), app.getStoreLink(), app.getCategory());
            } else {
                EventReporter.reportStorePageLaunch(app.getAppId(), app.getName(), app.getStoreLink(), app.getCategory());
            }
        }
    }

    private void showFragment(Fragment fragment, Bundle args) {
        hideFragment();
        fragment.setArguments(args);
        shownFragment = fragment;
        getChildFragmentManager().beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    private void hideFragment() {
        if (shownFragment != null) {
            getChildFragmentManager().beginTransaction().remove(shownFragment).commitAllowingStateLoss();
            shownFragment = null;
        }
    }

    /** Back is taken while an alert or the progress view shows. */
    @Override
    public boolean onBackPressed() {
        return shownFragment != null;
    }

    @Override
    public void onLastItemLoaded(int start, boolean isForward) {
    }
}

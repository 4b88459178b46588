/*
 * Exposes the app list as LiveData. The request is started once, when the ViewModel is created,
 * and every observer of getAppList shares that same LiveData for as long as the ViewModel lives.
 */
package com.lordatra.freezone.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lordatra.freezone.api.ApiClient;
import com.lordatra.freezone.model.AppModel;

import java.util.List;

public class AppListViewModel extends AndroidViewModel {

    private final LiveData<List<AppModel>> appList ;

    public AppListViewModel(@NonNull Application application) {
        super(application);
        appList =  ApiClient.getInstance().fetchAppList();
    }

    public final LiveData<List<AppModel>> getAppList() {
        return appList;
    }

}

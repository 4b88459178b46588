/*
 * Starts the FAQ list fetch through the shared ApiClient once for each ViewModel instance, at
 * construction.
 */
package com.lordatra.freezone.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.lordatra.freezone.api.ApiClient;

public class FAQViewModel extends AndroidViewModel {

    public FAQViewModel(@NonNull Application application) {
        super(application);
        ApiClient.getInstance().fetchFaqList();
    }
}

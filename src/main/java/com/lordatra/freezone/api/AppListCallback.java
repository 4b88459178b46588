/*
 * Delivers the app list result into the LiveData handed in by ApiClient. A successful response
 * publishes its parsed body, while an unsuccessful response or a network failure publishes null,
 * so observers read null as any error.
 */
package com.lordatra.freezone.api;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.lordatra.freezone.model.AppModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class AppListCallback implements Callback<List<AppModel>> {

    private MutableLiveData liveData;

    AppListCallback(MutableLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public final void onResponse(Call<List<AppModel>> call, Response<List<AppModel>> response) {

        Log.i(ApiClient.logTag, "getAppList Response : \n" +
                "code:" + response.code() + "\n" +
                "Message: " + response.message() + "\n" +
                "isSuccessful: " + response.isSuccessful()
        );

        // Retrofit counts only 2xx as successful, while the retry layer accepts up to 399, so a
        // 302 that reaches here publishes null.
        if (response.isSuccessful()) {
            liveData.setValue(response.body());
        } else {
            liveData.setValue(null);
        }
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        Log.i(ApiClient.logTag, "onFailure: " + t.getMessage());
        liveData.setValue(null);
    }
}

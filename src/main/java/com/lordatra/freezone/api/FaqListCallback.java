/*
 * Writes the FAQ list result into the LiveData supplied by ApiClient, running on the main thread
 * as setValue requires.
 */
package com.lordatra.freezone.api;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.lordatra.freezone.model.FAQModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class FaqListCallback implements Callback<List<FAQModel>> {

    private MutableLiveData liveData;

    FaqListCallback(MutableLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public final void onResponse(Call<List<FAQModel>> call, Response<List<FAQModel>> response) {

        Log.i(ApiClient.logTag, "getFAQList Response : \n" +
                "code:" + response.code() + "\n" +
                "Message: " + response.message() + "\n" +
                "isSuccessful: " + response.isSuccessful()
        );

        // Only a 2xx response publishes its body; Retrofit's check is narrower than the 200 to 399
        // range the retry layer accepts.
        if (response.isSuccessful()) {
            liveData.setValue(response.body());
        }
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        Log.i(ApiClient.logTag, "onFailure: " + t.getMessage());
        // A network failure that outlasts the retries publishes null.
        liveData.setValue(null);
    }
}

/*
 * Logs the outcome of an event POST and does nothing more. A response body whose error field is 0
 * counts as sent, and any other value counts as failed, with its response text logged; a network
 * failure logs its message.
 */
package com.lordatra.freezone.api;

import android.util.Log;

import com.lordatra.freezone.model.WigilabEventModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class EventCallback implements Callback<WigilabEventModel> {

    @Override
    public final void onResponse(Call<WigilabEventModel> call, Response<WigilabEventModel> response) {

        Log.i(ApiClient.logTag, "postEvent Response : \n" +
                "code:" + response.code() + "\n" +
                "Message: " + response.message() + "\n" +
                "isSuccessful: " + response.isSuccessful()
        );

        // Retrofit leaves the body null for unsuccessful responses, so in that case only the
        // status lines above are logged.
        WigilabEventModel respModel = response.body();

        if (null != respModel) {
            Log.i(ApiClient.logTag, "Error : " + respModel.getError() + " Reponse message : " + respModel.getResponse());
            if (0 == respModel.getError()) {
                Log.i(ApiClient.logTag, "Event sent successfully!!");
            } else {
                Log.i(ApiClient.logTag, "Event send failed : " + respModel.getResponse());
            }
        }
    }

    @Override
    public final void onFailure(Call<WigilabEventModel> call, Throwable t) {
        Log.i(ApiClient.logTag, "Event sending failed : " + t.getMessage());
    }
}

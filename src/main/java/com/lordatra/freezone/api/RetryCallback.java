/*
 * Retries a Retrofit call before reporting to subclasses. A network failure or a status outside
 * 200 to 399 re-enqueues a clone of the original call with this same callback. Once retries are
 * spent, the last failure or response goes to onFinalFailure or onFinalResponse, which do nothing
 * unless overridden.
 */
package com.lordatra.freezone.api;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RetryCallback<T> implements Callback<T> {
    private final Call<T> call;
    private int maxRetries = 3;
    /**
     * Shared by failures and bad statuses. The count is 0, 1 and 2 before the three retries and 3
     * at the end, which gives four attempts in all.
     */
    private int attemptCount = 0;

    public RetryCallback(Call<T> call) {
        this.call = call;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (attemptCount++ < maxRetries) {
            Log.i("[dmi]DmRetryCallback", "Retrying API Call -  (" + attemptCount + " / " + maxRetries + ")");
            // A Retrofit call can run only once, so the stored original is cloned for each retry.
            Call<T> newCall = this.call.clone();
            newCall.enqueue(this);
        } else {
            onFinalFailure(call, t);
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!RequestInfo.isSuccessful(response)) {
            if (attemptCount++ < maxRetries) {
                Log.i("[dmi]DmRetryCallback", "Retrying API Call -  (" + attemptCount + " / " + maxRetries + ")");
                Call<T> newCall = this.call.clone();
                newCall.enqueue(this);
            } else {
                onFinalResponse(call, response);
            }
        } else {
            onFinalResponse(call, response);
        }
    }

    public void onFinalFailure(Call<T> call, Throwable t) {
    }

    public void onFinalResponse(Call<T> call, Response<T> response) {
    }
}

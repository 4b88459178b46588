/*
 * Lets a plain Retrofit Callback receive results only after RetryCallback has finished retrying,
 * forwarding the final failure or response unchanged.
 */
package com.lordatra.freezone.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class CallbackAdapter extends RetryCallback {

    private Callback callback;

    CallbackAdapter(Call call, Callback callback) {
        super(call);
        this.callback = callback;
    }

    @Override
    public final void onFinalFailure(Call call, Throwable t) {
        callback.onFailure(call, t);
    }

    @Override
    public final void onFinalResponse(Call call, Response response) {
        callback.onResponse(call, response);
    }

}

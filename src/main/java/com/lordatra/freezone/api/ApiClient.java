/*
 * Fetches the app list and FAQ list and posts usage events over Retrofit, through one lazily
 * created singleton. Each fetch method makes a new MutableLiveData and hands it to a typed
 * callback. dispatchRequest builds the full URL and header and enqueues the call inside a
 * CallbackAdapter, so retries happen before the typed callback sees a result. Callbacks run on the
 * main looper, which lets them call setValue, and event posting takes the same retry path.
 */
package com.lordatra.freezone.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lordatra.freezone.FreeZoneManager;
import com.lordatra.freezone.event.Event;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.model.FAQModel;
import com.lordatra.freezone.model.WigilabEventModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {

    /**
     * Package-private so the callback classes in this package log under the same tag.
     */
    static String logTag = "[dmi]RetrofitRequest";
    private static ApiClient instance;

    /**
     * Built on first use by getService and then reused for every request.
     */
    private ApiService service;

    public enum ApiRequestType {
        GET_APP_LIST,
        GET_FAQ_LIST
    }

    /** The FreeZone API: the system property freezone.api.url, else the app's default. */
    static String apiUrl() {
        // Read again for every request. Each call passes a full URL through @Url, so a changed
        // property affects later requests even though the Retrofit base URL is fixed when the
        // service is first built.
        return System.getProperty("freezone.api.url", "https://api.example/apps/");
    }

    private ApiClient() {
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Initializes an instance of retrofit if one is not already present.
     *
     * @return ApiService
     */
    private ApiService getService() {
        if (service == null) {

            final Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(apiUrl())
                    // Answers come on the main thread, as Retrofit does on a device (LiveData needs it).
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            service = retrofit.create(ApiService.class);
        }
        return service;
    }

    /**
     * Dispatches API Request with given callback implementation.
     *
     * @param requestType ApiRequestType
     * @param callback    Callback
     */
    private void dispatchRequest(ApiRequestType requestType, Callback callback) {

        FreeZoneManager freezoneManager = FreeZoneManager.getInstance();

        switch (requestType) {
            case GET_APP_LIST: {
                // The key is the package name unless a non-empty sponsor link exists, and the same
                // key is both the x-dmi-app header and the last URL segment. For example, package
                // com.sample with no sponsor link gives header com.sample and URL apiUrl() +
                // com.sample.
                String appKey = freezoneManager.getPackageName();
                if (!TextUtils.isEmpty(freezoneManager.getSponsorLink())) {
                    appKey = freezoneManager.getSponsorLink();
                }
                String url = apiUrl() + appKey;
                Call<List<AppModel>> call = getService().getAppList(appKey, url);
                call.enqueue(new CallbackAdapter(call, callback));
                break;
            }
            case GET_FAQ_LIST: {
                // The FAQ URL is the base plus the package name plus .faq, passed through
                // resolveUrl. The header is always the package name, even when a sponsor link is
                // set.
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(apiUrl());
                urlBuilder.append(freezoneManager.getPackageName());
                urlBuilder.append(".faq");
                String url = freezoneManager.resolveUrl(urlBuilder.toString());
                Call<List<FAQModel>> call = getService().getFaqList(freezoneManager.getPackageName(), url);
                call.enqueue(new CallbackAdapter(call, callback));
                break;
            }
        }
    }

    /**
     * API Service to fetch app list.
     *
     * @return LiveData<List<AppModel>>
     */
    public final LiveData<List<AppModel>> fetchAppList() {
        // A new LiveData per call; it has no value until the callback sets one on the main thread.
        MutableLiveData<List<AppModel>> liveData = new MutableLiveData<>();
        dispatchRequest(ApiRequestType.GET_APP_LIST, new AppListCallback(liveData));
        return liveData;
    }

    /**
     * API Service to fetch FAQ list.
     *
     * @return LiveData<List<FAQModel>>
     */
    public final LiveData<List<FAQModel>> fetchFaqList() {
        MutableLiveData<List<FAQModel>> liveData = new MutableLiveData<>();
        dispatchRequest(ApiRequestType.GET_FAQ_LIST, new FaqListCallback(liveData));
        return liveData;
    }

    /**
     * Send event to freezone.
     *
     * @param event Event to be sent.
     */
    public final void sendEvent(Event event) {

        Log.i(logTag, "Sending event : " + event);

        FreeZoneManager freeZoneManager = FreeZoneManager.getInstance();

        // The events endpoint comes from the freezone.events.url property, else a built-in
        // default, and is passed through resolveUrl.
        String url = freeZoneManager.resolveUrl(System.getProperty("freezone.events.url", "https://events.example/api/events/"));

        Call<WigilabEventModel> resultCall = getService().postEvent(url, event);
        // EventCallback only logs, so callers learn nothing of the outcome.
        resultCall.enqueue(new CallbackAdapter(resultCall, new EventCallback()));
    }

}

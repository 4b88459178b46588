/*
 * Retrofit interface whose every method takes the complete request URL through @Url rather than a
 * relative path. The two list requests also send an x-dmi-app header, and the event POST
 * serialises the Event as the request body.
 */
package com.lordatra.freezone.api;

import com.lordatra.freezone.event.Event;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.model.FAQModel;
import com.lordatra.freezone.model.WigilabEventModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * API Service class.
 */
public interface ApiService {

    @GET
    Call<List<AppModel>> getAppList(@Header("x-dmi-app") String header, @Url String url);

    @GET
    Call<List<FAQModel>> getFaqList(@Header("x-dmi-app") String header, @Url String url);

    @POST
    Call<WigilabEventModel> postEvent(@Url String url, @Body Event event);
}

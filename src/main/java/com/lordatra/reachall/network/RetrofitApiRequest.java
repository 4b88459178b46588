package com.lordatra.reachall.network;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The student-count API: how many students were online today and this month. Its base URL is the
 * system property reachall.students.url, else the app's default.
 */
public class RetrofitApiRequest {
    static final String BASE_URL_PROPERTY = "reachall.students.url";
    private static final String DEFAULT_BASE_URL = "https://api.example/students/";
    private static RetrofitApiRequest instance;
    private final StudentService service;

    /** The answer to a count request; either value may be null. */
    public interface StudentInfoCallback {
        void onStudentInfoResponse(String today, String monthly);
    }

    interface StudentService {
        @GET("count")
        Call<JsonObject> getStudentCount(@Query("year") String year, @Query("month") String month);
    }

    private RetrofitApiRequest() {
        service = new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(StudentService.class);
    }

    public static synchronized RetrofitApiRequest getInstance() {
        if (instance == null) {
            instance = new RetrofitApiRequest();
        }
        return instance;
    }

    /** Asks for the counts of the year and (zero-based) month; a failure answers two nulls. */
    public void getStudentCount(String year, String month, final StudentInfoCallback callback) {
        service.getStudentCount(year, month).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                if (body == null) {
                    callback.onStudentInfoResponse(null, null);
                    return;
                }
                callback.onStudentInfoResponse(text(body, "today"), text(body, "monthly"));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onStudentInfoResponse(null, null);
            }
        });
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }
}

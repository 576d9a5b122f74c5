/*
 * Declares one Retrofit GET to the Google Maps Directions JSON endpoint, sending origin,
 * destination and sensor as query parameters and parsing the reply as a JsonObject.
 */
package com.talbevik.app.talbevik.http;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleMapsApi {
    @GET("maps/api/directions/json")
    public Call<JsonObject> getRoutes(@Query("origin") String origin,
                                      @Query("destination") String destination,
                                      @Query("sensor") boolean sensor);
}

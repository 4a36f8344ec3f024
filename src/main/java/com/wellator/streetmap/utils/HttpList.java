/*
 * Declares the Retrofit endpoints used by HttpUtils; each method POSTs its map as form fields to a
 * path relative to the client's base URL and returns a Call whose body is converted into a
 * JsonObject.
 */
package com.wellator.streetmap.utils;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HttpList {

    /**
     * With FormUrlEncoded and FieldMap, each map entry is sent as one form field.
     */
    @FormUrlEncoded
    @POST("checkSession")
    Call<JsonObject> checkSession(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("requestCode")
    Call<JsonObject> requestCode(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("requestLogin")
    Call<JsonObject> requestLogin(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("requestOrder")
    Call<JsonObject> requestOrder(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("checkOrder")
    Call<JsonObject> checkOrder(@FieldMap Map<String, String> param);
}

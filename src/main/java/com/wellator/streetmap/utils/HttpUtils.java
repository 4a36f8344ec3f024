/*
 * Sends the app's form-encoded POST requests through Retrofit and hands each result back on the
 * Android main thread. getInstance builds one Retrofit client whose callbacks run on a single
 * background thread. Each request method fills a parameter map, signs part of it and enqueues the
 * matching HttpList call. The outcome goes through onResponseUI or onFailureUI, which post to the
 * main looper before invoking the caller's HttpCallback. checkSession, requestCode and
 * requestLogin keep their call in a shared field so that cancel can stop the latest of them.
 */
package com.wellator.streetmap.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.wellator.streetmap.QukanUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HttpUtils {

    private String TAG = HttpUtils.class.getName();

    private String LOGIC_URL_DEBUG = "http://192.168.1.225:8081/StreetMap/";
    private String LOGIC_URL_RELEASE = "http://203.0.113.10:8081/StreetMap/";

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static HttpUtils httpUtils;
    private Retrofit mLogicRetrofit;
    /**
     * Holds the last call started by checkSession, requestCode or requestLogin; each of those
     * overwrites it, and requestOrder and checkOrder never set it, so cancel reaches only the most
     * recent of the first three.
     */
    private Call<JsonObject> call;

    /**
     * Creates the instance and runs init on the first call; later calls return the same object
     * with the same Retrofit client.
     */
    public static HttpUtils getInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
            httpUtils.init();
        }
        return httpUtils;
    }

    private void init() {
        // The base URL comes from the streetmap.url system property when it is set, otherwise
        // LOGIC_URL_RELEASE. Retrofit callbacks are delivered on one dedicated background thread
        // rather than the main thread, which is why results are reposted through onResponseUI and
        // onFailureUI.
        mLogicRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("streetmap.url", LOGIC_URL_RELEASE))
                .addConverterFactory(LenientGsonConverterFactory.create())
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .build();
    }

    /**
     * Retrofit reports a cancelled call through that call's onFailure, so the caller's onFailure
     * still runs.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Posts to the main looper so HttpCallback.onResponse runs on the UI thread; the body is
     * passed unchanged and may be null, for example on a 204 reply.
     */
    public void onResponseUI(final HttpCallback httpCallback, final JsonObject response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                httpCallback.onResponse(response);
            }
        });
    }

    /**
     * Same main-thread handoff for failures; msg is an HTTP reason phrase or a Throwable message,
     * and the latter may be null.
     */
    public void onFailureUI(final HttpCallback httpCallback, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                httpCallback.onFailure(msg);
            }
        });
    }

    /**
     * Posts PhoneNum and Session to the checkSession endpoint together with the device id,
     * signature, timestamp and version.
     */
    public void checkSession(String PhoneNum,
                             String Session,
                             final HttpCallback httpCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("PhoneNum", PhoneNum);
        map.put("DeviceId", QukanUtils.getUUID());
        // Sign is computed from the map as it stands here, so only PhoneNum and DeviceId feed it.
        // Session, LoginTime and Version are sent but not signed, and moving any put above this
        // line changes the signature.
        map.put("Sign", QukanUtils.md5Encrypt(QukanUtils.transMapToString(map)));
        map.put("Session", Session);
        // Seconds since the epoch, e.g. 5500 ms becomes 5 after integer division.
        map.put("LoginTime", Long.toString(System.currentTimeMillis() / 1000));
        map.put("Version", "1.0.0");
        // Storing the call lets cancel abort it until the next checkSession, requestCode or
        // requestLogin replaces it.
        call = mLogicRetrofit.create(HttpList.class).checkSession(map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "------onResponse=" + response);
                // isSuccessful holds only for HTTP 200 to 299; other codes reach onFailure with
                // the reason phrase instead of a body.
                if (response.isSuccessful()) {
                    onResponseUI(httpCallback, response.body());
                } else {
                    onFailureUI(httpCallback, response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d(TAG, "------onFailure=" + t.getMessage());
                // Network errors, body conversion errors and cancellations arrive here.
                onFailureUI(httpCallback, t.getMessage());
            }
        });
    }

    /**
     * Same flow as checkSession without a Session field; the signature again covers only PhoneNum
     * and DeviceId.
     */
    public void requestCode(String PhoneNum, final HttpCallback httpCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("PhoneNum", PhoneNum);
        map.put("DeviceId", QukanUtils.getUUID());
        map.put("Sign", QukanUtils.md5Encrypt(QukanUtils.transMapToString(map)));
        map.put("LoginTime", Long.toString(System.currentTimeMillis() / 1000));
        map.put("Version", "1.0.0");
        call = mLogicRetrofit.create(HttpList.class).requestCode(map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "------onResponse=" + response);
                if (response.isSuccessful()) {
                    onResponseUI(httpCallback, response.body());
                } else {
                    onFailureUI(httpCallback, response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d(TAG, "------onFailure=" + t.getMessage());
                onFailureUI(httpCallback, t.getMessage());
            }
        });
    }

    /**
     * VerifyCode is added after Sign, so it is not part of the signed string.
     */
    public void requestLogin(String PhoneNum,
                             String VerifyCode,
                             final HttpCallback httpCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("PhoneNum", PhoneNum);
        map.put("DeviceId", QukanUtils.getUUID());
        map.put("Sign", QukanUtils.md5Encrypt(QukanUtils.transMapToString(map)));
        map.put("VerifyCode", VerifyCode);
        map.put("LoginTime", Long.toString(System.currentTimeMillis() / 1000));
        map.put("Version", "1.0.0");
        call = mLogicRetrofit.create(HttpList.class).requestLogin(map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "------onResponse=" + response);
                if (response.isSuccessful()) {
                    onResponseUI(httpCallback, response.body());
                } else {
                    onFailureUI(httpCallback, response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d(TAG, "------onFailure=" + t.getMessage());
                onFailureUI(httpCallback, t.getMessage());
            }
        });
    }

    /**
     * Unlike the three methods above, this call is not stored, so cancel cannot stop an order
     * request.
     */
    public void requestOrder(String PhoneNum,
                             String PriceType,
                             final HttpCallback httpCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("PhoneNum", PhoneNum);
        map.put("DeviceId", QukanUtils.getUUID());
        map.put("Sign", QukanUtils.md5Encrypt(QukanUtils.transMapToString(map)));
        map.put("PriceType", PriceType);
        map.put("LoginTime", Long.toString(System.currentTimeMillis() / 1000));
        map.put("Version", "1.0.0");
        mLogicRetrofit.create(HttpList.class).requestOrder(map).
                enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Logs the parsed body rather than the Response object.
                        Log.d(TAG, "------onResponse=" + response.body());
                        if (response.isSuccessful()) {
                            onResponseUI(httpCallback, response.body());
                        } else {
                            onFailureUI(httpCallback, response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Log.d(TAG, "------onFailure=" + t.getMessage());
                        onFailureUI(httpCallback, t.getMessage());
                    }
                });
    }

    /**
     * The signature covers PhoneNum and DeviceId only; PriceType and OrderId are added afterwards,
     * and this call is also not stored for cancel.
     */
    public void checkOrder(String PhoneNum,
                           String OrderId,
                           String PriceType,
                           final HttpCallback httpCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("PhoneNum", PhoneNum);
        map.put("DeviceId", QukanUtils.getUUID());
        map.put("Sign", QukanUtils.md5Encrypt(QukanUtils.transMapToString(map)));
        map.put("PriceType", PriceType);
        map.put("OrderId", OrderId);
        map.put("LoginTime", Long.toString(System.currentTimeMillis() / 1000));
        map.put("Version", "1.0.0");
        mLogicRetrofit.create(HttpList.class).checkOrder(map).
                enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Log.d(TAG, "------onResponse=" + response.body());
                        if (response.isSuccessful()) {
                            onResponseUI(httpCallback, response.body());
                        } else {
                            onFailureUI(httpCallback, response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Log.d(TAG, "------onFailure=" + t.getMessage());
                        onFailureUI(httpCallback, t.getMessage());
                    }
                });
    }
}

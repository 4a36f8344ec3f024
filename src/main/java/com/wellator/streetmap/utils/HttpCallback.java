/*
 * Receives either a request's parsed JSON result or a failure message.
 */
package com.wellator.streetmap.utils;

import com.google.gson.JsonObject;

/**
 * Web service callback
 */
public interface HttpCallback {

    void onResponse(JsonObject result);

    void onFailure(String msg);
}

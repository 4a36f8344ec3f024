/*
 * Lets Retrofit turn every reply body into a Gson JsonObject, whatever return type the service
 * method declares, parsing in lenient mode.
 */
package com.wellator.streetmap.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads each reply body as a JsonObject, leniently.
 */
public class LenientGsonConverterFactory extends Converter.Factory {

    public static LenientGsonConverterFactory create() {
        return new LenientGsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The requested type is not looked at, so service methods must declare JsonObject.
        return new Converter<ResponseBody, JsonObject>() {
            @Override
            public JsonObject convert(ResponseBody value) throws IOException {
                try {
                    JsonReader reader = new JsonReader(value.charStream());
                    reader.setLenient(true);
                    // Lenient mode accepts JSON that strict parsing rejects. A top-level value
                    // that is not an object makes getAsJsonObject throw, and the finally still
                    // closes the body.
                    return JsonParser.parseReader(reader).getAsJsonObject();
                } finally {
                    value.close();
                }
            }
        };
    }
}

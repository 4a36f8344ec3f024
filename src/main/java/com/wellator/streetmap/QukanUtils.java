/*
 * Wraps one private preferences file named streetmap for the app's stored values. It reads fields
 * out of server replies shaped as a code plus a ret object, and derives membership from a stored
 * end time. It also makes a per-install id, MD5 hex digests and key-sorted key=value strings.
 * Every method is static and reaches storage through the application context.
 */
package com.wellator.streetmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The app's stored values, server reply readers, membership state and request signing.
 */
public class QukanUtils {
    public static final String FLAVOR_DOUYIN = "common";

    /**
     * Needs APPAplication.onCreate to have run, since the context used here is only set there.
     */
    private static SharedPreferences prefs() {
        return APPAplication.getContext().getSharedPreferences("streetmap", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as an empty string here and as 0 in getValueInt below.
     */
    public static String getValueString(String key) {
        return prefs().getString(key, "");
    }

    public static void setValueString(String key, String value) {
        // apply writes to disk in the background, but the next read already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static int getValueInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void setValueInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getValueBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void setValueBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void showToast(String text) {
        Toast.makeText(APPAplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The reply's top-level code; a reply without one counts as a failure.
     */
    public static int getRspValueCode(JsonObject resp) {
        // A null reply or one without code gives -1; a code that is not a number makes getAsInt
        // throw.
        if (resp == null || !resp.has("code")) {
            return -1;
        }
        return resp.get("code").getAsInt();
    }

    private static JsonElement getRspValue(JsonObject resp, String key) {
        // Every value sits under the ret object; a reply without ret, or without the key, makes
        // the read throw rather than give a default.
        return resp.getAsJsonObject("ret").get(key);
    }

    public static String getRspValueString(JsonObject resp, String key) {
        return getRspValue(resp, key).getAsString();
    }

    public static int getRspValueInt(JsonObject resp, String key) {
        return getRspValue(resp, key).getAsInt();
    }

    /**
     * VipTime is when the membership ends, in seconds since 1970.
     */
    public static boolean isVip() {
        // With VipTime set to now plus 3600 seconds this is true; an unset VipTime reads as 0, so
        // no one counts as a member.
        return getValueInt("VipTime") > System.currentTimeMillis() / 1000;
    }

    /**
     * Members get no splash ad.
     */
    public static boolean isNeedAds() {
        return !isVip();
    }

    /**
     * This install's device id, made once and kept.
     */
    public static String getUUID() {
        String uuid = getValueString("DeviceId");
        // An empty stored value means no id yet; the new random UUID is stored, so later calls
        // return the same 36-character string.
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            setValueString("DeviceId", uuid);
        }
        return uuid;
    }

    public static String md5Encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes positive, so a byte of -1 prints as ff;
                // the result is always 32 lowercase hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * key=value pairs in key order, joined by &amp;.
     */
    public static String transMapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts by key, so b=2 and a=1 give a=1&b=2 whatever the input
        // order; an empty map gives an empty string.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}

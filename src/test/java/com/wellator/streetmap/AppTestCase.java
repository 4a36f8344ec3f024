package com.wellator.streetmap;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.wellator.streetmap.utils.HttpCallback;
import com.wellator.streetmap.utils.HttpUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.IOException;
import java.util.concurrent.Callable;

import server.StreetMapServer;

/**
 * Runs each test against the server stand-in on 127.0.0.1, which HttpUtils reaches through the
 * streetmap.url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static StreetMapServer server;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = new StreetMapServer(0);
            System.setProperty("streetmap.url", "http://127.0.0.1:" + server.port() + "/StreetMap/");
        }
    }

    /** Runs the main looper until the condition holds, as the app's replies arrive on it. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            ((ShadowPausedLooper) shadowOf(getMainLooper())).poll(100);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Lays the list out and returns the row at the position. */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs the phone in on the server stand-in through HttpUtils and stores it as the app does. */
    static void storeLogin(final String phone) throws Exception {
        final JsonObject[] reply = new JsonObject[1];
        HttpCallback keep = new HttpCallback() {
            @Override
            public void onResponse(JsonObject result) {
                reply[0] = result;
            }

            @Override
            public void onFailure(String msg) {
                throw new AssertionError(msg);
            }
        };
        HttpUtils.getInstance().requestCode(phone, keep);
        waitFor(() -> reply[0] != null);
        String code = QukanUtils.getRspValueString(reply[0], "VerifyCode");
        reply[0] = null;
        HttpUtils.getInstance().requestLogin(phone, code, keep);
        waitFor(() -> reply[0] != null);
        QukanUtils.setValueString("PhoneNum", QukanUtils.getRspValueString(reply[0], "PhoneNum"));
        QukanUtils.setValueString("Session", QukanUtils.getRspValueString(reply[0], "Session"));
        QukanUtils.setValueInt("VipTime", QukanUtils.getRspValueInt(reply[0], "VipTime"));
    }
}

// Stand-in for the ad SDK's splash ad (no ad service is reached here): a plain placeholder view that
// reports shown, then time over after a few seconds.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTSplashAd {
    public static final long SHOW_MILLIS = 3000;

    private final TextView view;

    TTSplashAd(Context context) {
        view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public View getSplashView() {
        return view;
    }

    /**
     * Unlike the real SDK, reports the show at once, whether displayed or not, then time over
     * after SHOW_MILLIS; never a click or a skip.
     */
    public void setSplashInteractionListener(final AdInteractionListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(view, 1);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdTimeOver();
            }
        }, SHOW_MILLIS);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}

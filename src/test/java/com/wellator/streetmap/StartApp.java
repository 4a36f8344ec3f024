/*
 * Drives the app from its launch intent through the dialog the launcher activity shows and its
 * splash ad into the activity started next, printing the visible text of each screen. start opens
 * each activity with open, which builds it from the intent's component class, and hands each root
 * view to print. print lays the view out at 480 px wide, then printTexts walks it depth first. The
 * steps must run in this order: the dialog is read only after the launcher activity is set up, and
 * the next activity is taken from what the splash started once it is finishing.
 */
package com.wellator.streetmap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTSplashAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start: the server stand-in, then the manifest's launcher activity under
 * Robolectric, followed into MainActivity, printing what each screen shows. Not part of the tests.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + System.getProperty("streetmap.url"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = open(launch);
        // The latest dialog Robolectric has seen is taken to be the one the launcher activity
        // showed during setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        print("dialog", dialog.getWindow().getDecorView());
        System.out.println("-> tap 同意并继续");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Runs the tasks queued on the main looper so far, before the ad view is read.
        ShadowLooper.idleMainLooper();
        print(splash.getLocalClassName() + " (ad)", splash.findViewById(R.id.ads_view));
        // Moves the main looper clock on by the stub ad's SHOW_MILLIS, so its delayed time-over
        // callback becomes due and runs.
        ShadowLooper.idleMainLooper(TTSplashAd.SHOW_MILLIS, TimeUnit.MILLISECONDS);
        waitFor(splash::isFinishing);
        Activity main = open(nextStarted(splash));
        print(main.getLocalClassName(), main.getWindow().getDecorView());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component: without one this line throws a
        // NullPointerException, and a class that is not an Activity gives a ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views are in place when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(String screen, View root) {
        // Measures at exactly 480 px wide and at most 4000 px high, then lays out at the measured
        // height, so the tree gets sizes as it would on a screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        System.out.println("== " + screen);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are left out; any view group is still walked below for its
        // children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

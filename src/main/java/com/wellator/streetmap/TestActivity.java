/*
 * Shows a WebView from the vip layout, set up with JavaScript, DOM storage, a database and an app
 * cache under the app's files directory. The buy button loads a fixed page, while the view client
 * stops the WebView from following links and replaces the page with a failure message when loading
 * fails.
 */
package com.wellator.streetmap;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TestActivity extends Activity {
    private static final String TAG = TestActivity.class.getSimpleName();

    private WebView pay_view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_activity);

        // The listener is set before pay_view is assigned, which works because a click can only
        // come after onCreate has finished.
        findViewById(R.id.btn_buy).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_view.loadUrl("https://www.baidu.com/");
            }
        });

        pay_view = findViewById(R.id.pay_view);
        WebSettings settings = pay_view.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            settings.setMediaPlaybackRequiresUserGesture(true);
        }
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // The database and the app cache share the app's private files directory.
        String dir = this.getFilesDir().getAbsolutePath();
        settings.setDatabasePath(dir);
        settings.setAppCachePath(dir);
        settings.setAppCacheEnabled(true);

        pay_view.setWebViewClient(new MyWebViewClient());
        pay_view.setWebChromeClient(new MyWebChromeClient());
    }

    final class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * 拦截所有url跳转，只记录日志.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "------shouldOverrideUrlLoading url = " + url);
            // Returning true stops the WebView from following links or redirects, so the page
            // changes only through loadUrl from the button, which does not pass through this
            // method.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // After the default handling, the failed page is replaced by a plain text message as
            // HTML, with no base URL.
            super.onReceivedError(view, errorCode, description, failingUrl);

            // 加载错误的时候会回调，显示错误提示
            view.loadDataWithBaseURL(null, "加载失败,请检查网络", "text/html", "utf-8", null);
        }
    }
}

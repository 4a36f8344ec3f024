/*
 * Shows a web page under a title bar, taking both the title and the address from the starting
 * intent's TITLE and URL extras. The back button only finishes the screen.
 */
package com.wellator.streetmap;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the page of the extra URL under the extra TITLE; links stay in this view.
 */
public class BrowserActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);

        ImageView back = findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView title = findViewById(R.id.tv_title);
        title.setText(getIntent().getStringExtra("TITLE"));

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient a tapped link would be handed to another app; with the default
        // client, pages open inside this view. JavaScript is switched on before the first load.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}

/*
 * Shows the page whose address comes in the "web_url" extra, with a progress bar visible while
 * each page loads. Without that extra the activity finishes at once. Without a network it shows a
 * settings prompt instead of loading. Back steps through the WebView's history before leaving the
 * activity, and a result for request code 222 reloads the page after a delay.
 */
package com.alnerel.tattoodesigns;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.prompts.AppPrompts;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

public class WebViewActivity extends AppCompatActivity {


    private String tag = getClass().getSimpleName();
    private WebView webView;
    private ProgressBar progressBar;

    private String url;

    public Handler handler = new Handler();
    /**
     * Reloads the stored url. It first removes any other pending copy of itself, so only this one
     * run happens.
     */
    Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(reloadRunnable);
            webView.loadUrl(url);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_url);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // All three checks are needed, because getExtras can return null even when an intent is
        // present.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("web_url")) {
            url = getIntent().getExtras().getString("web_url");

            progressBar = findViewById(R.id.progressBar);

            webView = findViewById(R.id.webview);
            // Settings are applied before loadUrl, so the first page load already uses them.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new ProgressWebViewClient());
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            Logger.logDebug(tag, "web_url:" + url);

            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                webView.loadUrl(url);
            } else {
                AppPrompts appPrompts = new AppPrompts();
                appPrompts.showSettingsDialog(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            }
        } else {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 222 schedules a reload after 1000 ms. Removing the pending callback first
        // means repeated results collapse into a single reload.
        if (requestCode == 222) {
            handler.removeCallbacks(reloadRunnable);
            handler.postDelayed(reloadRunnable, 1000);
        }
    }

    /**
     * Returns this activity, which is used as the context for the network check and the settings
     * prompt.
     */
    public AppCompatActivity getHostActivity() {
        return this;
    }


    /**
     * Because a WebViewClient is installed, links clicked in the page load inside this WebView.
     * The progress bar is shown when any page starts and hidden when it finishes.
     */
    private class ProgressWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String urlLoading, Bitmap bitmap) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(webView, urlLoading, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String urlLoaded) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(webView, urlLoaded);
            Logger.logDebug(tag, "onPageFinished url:" + urlLoaded);
        }

    }

}

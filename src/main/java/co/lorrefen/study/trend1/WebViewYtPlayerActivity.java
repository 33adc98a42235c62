/*
 * Plays a video by loading its embed page into a WebView with JavaScript enabled. The video id
 * comes from the "videoId" intent extra, and the host comes from YoutubeStreamExtractor.HOST.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.lorrefen.study.trend1.application.YoutubeStreamExtractor;

/**
 * Plays a YouTube video in its embed page, {youtube.host}/embed/{videoId}.
 */
public class WebViewYtPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_yt_player);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(YoutubeStreamExtractor.HOST + "/embed/" + getIntent().getStringExtra("videoId"));
    }
}

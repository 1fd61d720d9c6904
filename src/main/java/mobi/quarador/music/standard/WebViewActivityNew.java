/*
 * Sets up one WebView in onCreate and loads the intent's url string into it; the screen handles
 * nothing else.
 */
package mobi.quarador.music.standard;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import quarador.android.a810dishapatani.R;

/**
 * A web page (extra "url") shown inside the app; links open in the same view.
 */
public class WebViewActivityNew extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A default WebViewClient is enough here, because with no client set, link taps would be
        // handed to the system to open elsewhere.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

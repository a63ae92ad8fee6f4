/*
 * Builds a WebView that fills the space above a confirm button. The button finishes the page
 * without an animation. Only on a first-launch opening does it first call the callback that
 * JuHeAgeTipsCtrl holds.
 */
package com.gartavia.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gartavia.ctrls.JuHeAgeTipsCtrl;
import com.jallaren.tools.JallaRenRes;

/**
 * The age-rating page at JUHE_AGE_FIT_URL. When JuHeAgeTipsCtrl opened it on the first launch
 * (JUHE_AGE_FIT_FIRST_TIME), closing it reports success to the control's stored callback.
 */
public class JuHeAgeTipsPage extends Activity {
    public Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so a page opened without the extra, as from the icon, calls no
        // callback.
        final boolean firstTime = getIntent().getBooleanExtra("JUHE_AGE_FIT_FIRST_TIME", false);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("JUHE_AGE_FIT_URL"));
        // Zero height with weight 1 gives the WebView all the height the button leaves, so the
        // button stays visible.
        content.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        closeButton = new Button(this);
        closeButton.setText(JallaRenRes.getString(this, "jallaren_confirm"));
        closeButton.setOnClickListener(v -> {
            if (firstTime) {
                JuHeAgeTipsCtrl.instance().getJuHeAgeFitCb().onJuHeSuccess("");
            }
            finish();
            // Called right after finish() so the page closes without a transition animation.
            overridePendingTransition(0, 0);
        });
        content.addView(closeButton);
        setContentView(content);
    }
}

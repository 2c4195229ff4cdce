package com.quadelin.android.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadelin.android.R;

/**
 * Shows the page whose address comes under the "webview.url" extra; links open in the same view.
 */
public class WebViewActivity extends Activity {

	public static final String EXTRA_URL = "webview.url";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);

		WebView page = (WebView) findViewById(R.id.reward);
		page.setWebViewClient(new WebViewClient());
		page.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	public void onBackPressed(View v) {
		finish();
	}
}

package com.mirabex.tunekast3.activities;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of a tapped tile, headed by the tile's next screen title.
 */
public class WebViewActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("line2"));
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("action_url"));
	}
}

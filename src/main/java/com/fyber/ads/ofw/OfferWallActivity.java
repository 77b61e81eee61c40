package com.fyber.ads.ofw;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import ad.mediation.OfferWallWebClient;

/**
 * Shows the offer wall's page (EXTRA_URL) in OfferWallWebClient: an offer that leads off the wall opens outside
 * it and, with EXTRA_CLOSE_ON_REDIRECT, closes the wall.
 */
public class OfferWallActivity extends Activity {

	public static final String EXTRA_URL = "EXTRA_URL";
	public static final String EXTRA_CLOSE_ON_REDIRECT = "EXTRA_CLOSE_ON_REDIRECT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new OfferWallWebClient(this, true));
		setContentView(webView);
		// The starting intent must carry EXTRA_URL; the web view, made in code, fills the screen
		// and loads it.
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}
}

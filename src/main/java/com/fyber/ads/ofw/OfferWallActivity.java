package com.fyber.ads.ofw;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fyber.fairbid.internal.ServiceLocator;

import java.util.Objects;

import ad.mediation.LazyOfferwallProvider;
import ad.mediation.OfferwallCloseAction;

/**
 * Shows the offer wall's page (EXTRA_URL). An offer that leads off the wall opens outside it and,
 * with EXTRA_CLOSE_ON_REDIRECT, closes the wall.
 */
public class OfferWallActivity extends Activity {

	public static final String EXTRA_URL = "EXTRA_URL";
	public static final String EXTRA_CLOSE_ON_REDIRECT = "EXTRA_CLOSE_ON_REDIRECT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Uri page = Uri.parse(getIntent().getStringExtra(EXTRA_URL));
		final boolean closeOnRedirect = getIntent().getBooleanExtra(EXTRA_CLOSE_ON_REDIRECT, false);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if (Objects.equals(request.getUrl().getAuthority(), page.getAuthority())) {
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
				if (closeOnRedirect) {
					new OfferwallCloseAction(new LazyOfferwallProvider(ServiceLocator.INSTANCE).invoke()).invoke();
				}
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(page.toString());
	}
}

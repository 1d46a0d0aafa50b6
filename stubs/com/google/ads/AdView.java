// Stand-in for the AdMob banner view (com.google.ads): an ad service is not rebuilt. It keeps
// the request it is given and shows nothing; no network is used.
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdRequest mAdRequest;

	public AdView(final Activity pActivity, final AdSize pAdSize, final String pAdUnitId) {
		super(pActivity);
	}

	public AdView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	/**
	 * This only keeps the request, whereas AdMob's AdView fetches an ad.
	 */
	public void loadAd(final AdRequest pAdRequest) {
		this.mAdRequest = pAdRequest;
	}

	public AdRequest getAdRequest() {
		return this.mAdRequest;
	}
}

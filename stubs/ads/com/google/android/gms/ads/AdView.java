// Stand-in for the ad service's AdView: ad services are not rebuilt here. It shows the
// placeholder its layout gives it once an ad is "loaded", and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This only makes the view visible; the real AdView requests an ad here.
	 */
	public void loadAd(AdRequest request) {
		setVisibility(VISIBLE);
		invalidate();
	}

	public void destroy() {
		setVisibility(GONE);
	}
}

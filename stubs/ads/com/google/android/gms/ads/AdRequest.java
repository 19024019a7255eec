// Stand-in for the ad service's AdRequest: ad services are not rebuilt here.
package com.google.android.gms.ads;

public class AdRequest {
	private final String mRequestAgent;

	private AdRequest(Builder builder) {
		mRequestAgent = builder.mRequestAgent;
	}

	public static class Builder {
		private String mRequestAgent;

		public Builder setRequestAgent(String requestAgent) {
			mRequestAgent = requestAgent;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}

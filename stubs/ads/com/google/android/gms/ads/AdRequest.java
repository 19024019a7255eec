// Stand-in for the ad service's AdRequest: ad services are not rebuilt here, so a request
// carries nothing the stand-in AdView would use.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		/**
		 * The agent is ignored here; the real builder keeps it in the request.
		 */
		public Builder setRequestAgent(String requestAgent) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

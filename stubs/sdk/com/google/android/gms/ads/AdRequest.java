/*
 * Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: only the members
 * this project calls. A request carries the test device ids it was built with.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	
	final List<String> testDevices;
	
	AdRequest(List<String> testDevices) {
		this.testDevices = testDevices;
	}
	
	public static class Builder {
		List<String> testDevices = new ArrayList<String>();
		
		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}
		
		public AdRequest build() {
			return new AdRequest(testDevices);
		}
	}
}

/*
 * Plain data holder for house-ad settings, split into banner and interstitial entries, each naming
 * an app with separate iOS and Android parameter lists.
 */
package com.symenia.ad;

import com.badlogic.gdx.utils.Array;

public class HouseFileGO {
	public static class HouseParamsGO {
		public boolean active;
		public String adLinkUrl;
		public String adImageUrlLd;
		public String adImageUrlHd;
	}
	
	public static class AppParamsGO {
		public String app;
		public Array<HouseParamsGO> iosParams;
		public Array<HouseParamsGO> androidParams;
	}
	
	public Array<AppParamsGO> banner;
	public Array<AppParamsGO> interstitial;
}

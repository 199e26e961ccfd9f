/*
 * Ad provider keys; provider strings in the master file must match these constant names exactly.
 */
package com.symenia.ad;

public enum AdProvidersEnum {
	admob,
	chartboost
}

/*
 * Stand-in for the Chartboost SDK's error kinds.
 */
package com.chartboost.sdk.Model;

public final class CBError {
	public enum CBImpressionError { SESSION_NOT_STARTED, NO_AD_FOUND, IMPRESSION_ALREADY_VISIBLE }

	public enum CBClickError { URI_INVALID }
}

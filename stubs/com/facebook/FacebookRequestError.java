/*
 * Stand-in for the Facebook SDK's FacebookRequestError.
 */
package com.facebook;

public class FacebookRequestError {
	private final String mErrorMessage;

	FacebookRequestError(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	@Override
	public String toString() {
		// Only the message is kept, while the Facebook SDK's error also carries an HTTP status,
		// error code and type.
		return "FacebookRequestError: " + mErrorMessage;
	}
}

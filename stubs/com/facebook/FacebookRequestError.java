// Stand-in for com.facebook.FacebookRequestError of the Facebook Android SDK 3.x, which can't be had here.
package com.facebook;

/** The error a stand-in graph request answers with; codes follow the Graph API's. */
public class FacebookRequestError {

	private final int errorCode;
	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "FacebookRequestError(" + errorCode + ": " + errorMessage + ")";
	}
}

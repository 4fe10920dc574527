// Stand-in for the Facebook SDK (a sign-in service that can't be had here): only the members the app calls.
package com.facebook;

/**
 * A Facebook access token. None is current unless a test's own call sets one.
 */
public class AccessToken {
	private static AccessToken current;
	private final String token, userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken old = current;
		current = accessToken;
		AccessTokenTracker.changed(old, accessToken);
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		return "AccessToken{userId=" + userId + "}";
	}
}

// Stand-in for the Facebook SDK 3 session states.
package com.facebook;

public enum SessionState {
	/**
	 * The SDK's enum also has OPENED_TOKEN_UPDATED.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}

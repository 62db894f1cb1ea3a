// Stand-in for the Facebook SDK 3 login behaviours; this stand-in always logs in by its own screen.
package com.facebook;

public enum SessionLoginBehavior {
	/**
	 * The SDK's enum also has SSO_ONLY.
	 */
	SSO_WITH_FALLBACK, SUPPRESS_SSO
}

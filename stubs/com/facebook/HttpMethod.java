// Stand-in for the Facebook SDK 3 HTTP methods of a Graph API request.
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}

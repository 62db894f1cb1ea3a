// Stand-in for AdMob's ad sizes: the banner's height in dp; it takes the full width of the screen.
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Fixed at 50 dp here; AdMob's smart banner is 32, 50 or 90 dp depending on the screen.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}
